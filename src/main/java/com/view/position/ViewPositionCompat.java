/*
 * Reads and sets a view's position in its parent as its left or top edge plus translation, on
 * every API level. Before Honeycomb, the value is kept in the view's ViewTransformAnimation; from
 * Honeycomb on, it goes straight to the View's own x and y.
 */
package com.view.position;

import android.view.View;

import com.view.position.animation.ViewTransformAnimation;

public final class ViewPositionCompat {
    public static float getViewX(View v) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            return ViewTransformAnimation.forView(v).getX();
        }
        return HoneycombPositionAccessor.getX(v);
    }

    public static void setViewX(View v, float value) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.forView(v).moveToX(value);
        } else {
            HoneycombPositionAccessor.setX(v, value);
        }
    }

    public static float getViewY(View v) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            return ViewTransformAnimation.forView(v).getY();
        }
        return HoneycombPositionAccessor.getY(v);
    }

    public static void setViewY(View v, float value) {
        if (ViewTransformAnimation.isPreHoneycomb) {
            ViewTransformAnimation.forView(v).moveToY(value);
        } else {
            HoneycombPositionAccessor.setY(v, value);
        }
    }

    /**
     * Keeps the API 11 View calls in their own class, which is loaded only when a
     * non-pre-Honeycomb branch first runs.
     */
    private static final class HoneycombPositionAccessor {
        static float getX(View v) {
            return v.getX();
        }

        static void setX(View v, float value) {
            v.setX(value);
        }

        static float getY(View v) {
            return v.getY();
        }

        static void setY(View v, float value) {
            v.setY(value);
        }
    }
}
