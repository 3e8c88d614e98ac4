// Stand-in for JellyToggleButton: a CompoundButton drawn as a switch (a track with a thumb at the
// left when off, at the right when on) that toggles when tapped.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class JellyToggleButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = getHeight() / 8f;
        track.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float round = track.height() / 2;
        paint.setColor(isChecked() ? 0xFF01B9FF : 0xFFBDBDBD);
        canvas.drawRoundRect(track, round, round, paint);
        float thumbX = isChecked() ? track.right - round : track.left + round;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, track.centerY(), round - inset / 2, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }
}
