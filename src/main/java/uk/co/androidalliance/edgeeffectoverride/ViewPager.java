package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        // Wrapping the context sends this pager's resource lookups through ContextWrapperEdgeEffect,
        // which tints the overscroll drawables.
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Resources resources = context.getResources();
        // Uses the XML attribute color when given, else the library default.
        int edgeColor = resources.getColor(R.color.default_edgeeffect_color);
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.EdgeEffectView, defStyle, 0);
            edgeColor = arr.getColor(R.styleable.EdgeEffectView_edgeeffect_color, edgeColor);
            arr.recycle();
        }
        setEdgeEffectColor(edgeColor);
    }

    /**
     * Relies on the constructor's wrap, so getContext() is always a ContextWrapperEdgeEffect here.
     */
    public void setEdgeEffectColor(int edgeEffectColor) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(edgeEffectColor);
    }
}
