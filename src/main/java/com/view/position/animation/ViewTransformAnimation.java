/*
 * Emulates View translation, scale, rotation and alpha on pre-Honeycomb devices with an Animation
 * that stays attached to one view. forView hands out one instance per view, cached in a weak map.
 * Changing a translation captures the old on-screen bounds, updates the field and repaints the
 * union of the old and new bounds in the parent. While the view draws, applyTransformation
 * rebuilds the same matrix that the bounds computation uses, so what is drawn matches what was
 * invalidated.
 */
package com.view.position.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    /**
     * Build.VERSION.SDK holds the API level as a string; it is parsed once, when the class loads.
     */
    public final static boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let a view be collected, and each value reaches its view only through viewRef, so
     * a value never keeps its own key alive.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animators = new WeakHashMap<View, ViewTransformAnimation>();
    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;
    private float translationX;
    private float translationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * These are used only when pivotSet is true; otherwise the pivot is the view's centre,
     * recomputed from the current size on every call.
     */
    private float pivotX;
    private float pivotY;
    private boolean pivotSet;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float alpha = 1.0f;
    /**
     * These are scratch objects reused by every bounds computation. oldBounds holds the area from
     * before the latest change, and newBounds is overwritten on each invalidation.
     */
    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * Creates a new instance (use forView to get an instance)
     * @param v the view
     */
    private ViewTransformAnimation(View v) {
        // A zero duration with fill-after makes the transformation apply immediately and stay in
        // effect, so the view keeps drawing with the stored values.
        setDuration(0);
        setFillAfter(true);
        v.setAnimation(this);
        this.viewRef = new WeakReference<View>(v);
    }

    public static ViewTransformAnimation forView(View v) {
        ViewTransformAnimation a = animators.get(v);
        // A new instance is attached when none is cached or when the view's current animation was
        // replaced. The new one starts from default values, so earlier translations are not
        // carried over.
        if (a == null || a != v.getAnimation()) {
            a = new ViewTransformAnimation(v);
            animators.put(v, a);
        }
        return a;
    }


    /**
     * Builds the draw matrix in this order: rotation about the pivot, then scale about the pivot,
     * then translation. Translation is added last so it is neither scaled nor rotated.
     */
    private void applyMatrix(Matrix m, View v) {
        float vw = v.getWidth();
        float vh = v.getHeight();
        float px = this.pivotSet ? this.pivotX : vw / 2f;
        float py = this.pivotSet ? this.pivotY : vh / 2f;
        float rX = this.rotationX;
        float rY = this.rotationY;
        float rZ = this.rotationZ;
        if (rX != 0f || rY != 0f || rZ != 0f) {
            Camera c = this.camera;
            c.save();
            c.rotateX(rX);
            c.rotateY(rY);
            c.rotateZ(-rZ);
            c.getMatrix(m);
            c.restore();
            // Moving the pivot to the origin before the camera matrix and back afterwards makes
            // the rotation turn around the pivot.
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }
        float sX = this.scaleX;
        float sY = this.scaleY;
        if ((sX != 1f) || (sY != 1f)) {
            m.postScale(sX, sY);
            // postScale scales about the origin, and this shift of -px*(sX-1) puts the pivot back.
            // For example, with vw 100, px 50 and sX 2 the shift is -50, so point 50 maps to 100
            // and then back to 50.
            float sPX = -(px / vw) * ((vw * sX) - vw);
            float sPY = -(py / vh) * ((vh * sY) - vh);
            m.postTranslate(sPX, sPY);
        }
        m.postTranslate(this.translationX, this.translationY);
    }

    /**
     * Maps the local 0..width by 0..height box through a freshly built matrix, then offsets it by
     * the view's left and top, which gives the drawn area in the parent's coordinates.
     */
    private void computeBounds(RectF bounds, View v) {
        bounds.set(0, 0, v.getWidth(), v.getHeight());
        Matrix m = this.matrix;
        m.reset();
        applyMatrix(m, v);
        m.mapRect(bounds);
        bounds.offset(v.getLeft(), v.getTop());

        // Orders the edges so that left <= right and top <= bottom before the rect is used.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void captureOldBounds() {
        View v = viewRef.get();
        if (v != null) {
            computeBounds(this.oldBounds, v);
        }
    }

    /**
     * Repaints in the parent the union of the area before and after the change, so the old
     * position is cleared too. Nothing happens if the view is gone or has no parent.
     */
    private void invalidateBounds() {
        View v = viewRef.get();
        if (v != null) {
            final View p = (View)v.getParent();
            if (p == null) {
                return;
            }
            final RectF r = newBounds;
            computeBounds(r, v);
            r.union(oldBounds);
            // Edges are widened to whole pixels so partial pixels are included; for example,
            // 10.4..20.2 becomes 10..21.
            p.invalidate((int)Math.floor(r.left), (int)Math.floor(r.top), (int)Math.ceil(r.right), (int)Math.ceil(r.bottom));
        }
    }

    /**
     * @return the view's left edge plus translationX
     */
    public float getX() {
        final View v = viewRef.get();
        if (v == null) {
            return 0.0f;
        }
        return v.getLeft() + translationX;
    }

    /**
     * @param translationX
     *            the translationX to set
     */
    public void setTranslationX(float translationX) {
        // An unchanged value skips the repaint. Otherwise the old bounds are captured before the
        // field changes, so the union covers both positions.
        if (this.translationX != translationX) {
            captureOldBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Called while the view draws; interpolatedTime is ignored because the stored values are
        // applied as they are.
        View v = viewRef.get();
        if (v != null) {
            t.setAlpha(this.alpha);
            applyMatrix(t.getMatrix(), v);
        }
    }


    /**
     * @return the view's top edge plus translationY
     */
    public float getY() {
        final View v = viewRef.get();
        if (v == null) {
            return 0.0f;
        }
        return v.getTop() + translationY;

    }

    /**
     * @param translationY
     *            the translationY to set
     */
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureOldBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    public void moveToX(float value) {
        final View v = viewRef.get();
        if (v != null) {
            // Converts an absolute x into a translation. For example, with left 40, moving to 100
            // sets translationX to 60, and getX then returns 100.
            setTranslationX(value - v.getLeft());
        }
    }

    public void moveToY(float value) {
        final View v = viewRef.get();
        if (v != null) {
            // Same conversion vertically, measured from the view's top edge.
            setTranslationY(value - v.getTop());
        }
    }
}
