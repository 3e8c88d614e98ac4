/*
 * Draws a horizontal row of equal dots and highlights one of them, moving the highlight back and
 * forth like a bouncing cursor. A Handler runs the ProgressTicker runnable every 300 ms; each tick
 * moves activeDot and calls invalidate, and onDraw paints the highlighted dot white and the others
 * translucent black. init posts the ticker at once, attaching to a window re-posts it after 300
 * ms, and detaching removes it. onMeasure takes the width from the parent and sets the height to
 * the dot diameter plus vertical padding.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsProgressBar extends View {
	private Handler handler = new Handler();
	private int dotCount = 5, activeDot = 0;
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
	activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Runnable ticker = new ProgressTicker();
	private int dotSpacing = 7;
	private int step = 1;
	private float dotRadius;
	private int width;
	private int height;
	public DotsProgressBar(Context context) {
		super(context);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		dotRadius = 7;
		activePaint.setStyle(Style.FILL);
		activePaint.setColor(Color.WHITE);
		inactivePaint.setStyle(Style.FILL);
		inactivePaint.setColor(0x80000000);
		restartAnimation();
	}
	public void restartAnimation() {
		// Starting at -1 means the first tick, with step 1, lands on dot 0.
		activeDot = -1;
		step = 1;
		handler.removeCallbacks(ticker);
		handler.post(ticker);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int currentDot = 0;
		// Leftover width after the dots and gaps, halved, centres the row: width 200 with 5 dots
		// of radius 7 and spacing 7 gives (200 - 70 - 28) / 2 = 51.
		float dotX = (width
				- (dotCount * dotRadius * 2)
				- ((dotCount - 1) * dotSpacing)
			) / 2;
		float dotY = height / 2;
		while (currentDot < dotCount) {
			canvas.drawCircle(dotX, dotY, currentDot == activeDot ? dotRadius : dotRadius,
				currentDot == activeDot ? activePaint : inactivePaint);
			dotX += (dotRadius * 2) + dotSpacing;
			currentDot++;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		// With radius 7 the height is 14 plus top and bottom padding. The width is used as given,
		// whatever the measure spec's mode.
		height = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(ticker);
		handler.postDelayed(ticker, 300);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(ticker);
	}

	public void setDotsCount(int count) {
		// Does not redraw by itself; the new count shows on the next tick's invalidate.
		dotCount = count;
	}
	class ProgressTicker implements Runnable {
		public void run() {
			// With 5 dots the sequence is 0,1,2,3,4, then 5 overshoots and becomes 3 with step -1,
			// down to 0, then -1 becomes 1 with step 1. With a single dot, dotCount - 2 is
			// negative, so it stays on 0.
			activeDot += step;
			if (activeDot < 0) {
				activeDot = 1;
				step = 1;
			} else if (activeDot > dotCount - 1) {
				if (dotCount - 2 >= 0) {
					activeDot = dotCount - 2;
					step = -1;
				} else {
					activeDot = 0;
					step = 1;
				}
			}
			invalidate();
			// Re-posts itself, so the loop keeps running until restartAnimation or a detach removes it.
			handler.postDelayed(ticker, 300);
		}
	}
}
