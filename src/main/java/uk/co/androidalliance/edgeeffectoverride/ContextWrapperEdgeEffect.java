/*
 * Wraps a Context so that views built with it get a custom Resources object. That object swaps the
 * platform overscroll edge and glow drawables for this package's own copies, tinted with a
 * multiply color filter. The Resources subclass finds the platform ids by reflection. On a match
 * it loads the replacement from the base context and stores it in the outer class's fields, so a
 * later setEdgeEffectColor can retint drawables already handed out. Any other id goes through the
 * normal Resources lookup.
 */
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;

public class ContextWrapperEdgeEffect extends ContextWrapper {

    /**
     * Color that tints both drawables, applied when they load and again when the color changes.
     */
    private int edgeEffectColor;

    private ResourcesEdgeEffect resourcesEdgeEffect;

    /**
     * Most recent drawable handed out for each id, null until first requested; each new request
     * replaces the reference.
     */
    private Drawable edgeDrawable;
    private Drawable glowDrawable;

    public ContextWrapperEdgeEffect(Context base) {
        // Starts with color 0 until setEdgeEffectColor(int) sets one. ViewPager does that right
        // after construction.
        this(base, 0);
    }

    public ContextWrapperEdgeEffect(Context base, int edgeColor) {
        super(base);

        this.edgeEffectColor = edgeColor;

        // The replacement Resources shares the base's assets, metrics and configuration, so ids
        // other than the two overscroll ones resolve as they would on the base.
        Resources resources = base.getResources();
        this.resourcesEdgeEffect = new ResourcesEdgeEffect(resources.getAssets(),
                resources.getDisplayMetrics(),
                resources.getConfiguration());
    }

    public void setEdgeEffectColor(int edgeColor) {
        edgeEffectColor = edgeColor;
        // Only drawables already loaded need retinting; later ones read edgeEffectColor in
        // getDrawable.
        if (edgeDrawable != null) {
            edgeDrawable.setColorFilter(edgeColor, PorterDuff.Mode.MULTIPLY);
        }

        if (glowDrawable != null) {
            glowDrawable.setColorFilter(edgeColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public Resources getResources() {
        return resourcesEdgeEffect;
    }

    // Serves tinted replacements for the platform overscroll drawables
    private class ResourcesEdgeEffect extends Resources {
        /**
         * Resolved once when this object is built; an id is 0 if reflection fails.
         */
        private int edgeDrawableId = getPlatformDrawableId("overscroll_edge");
        private int glowDrawableId = getPlatformDrawableId("overscroll_glow");

        @Override
        public Drawable getDrawable(int id) {
            if (id == edgeDrawableId) {
                // Loads through the base context's Resources rather than this wrapper's, so the
                // request does not come back into this method.
                edgeDrawable = getBaseContext().getResources().getDrawable(
                        R.drawable.overscroll_edge);
                if (edgeDrawable != null) {
                    edgeDrawable.setColorFilter(edgeEffectColor, PorterDuff.Mode.MULTIPLY);
                }
                return edgeDrawable;
            } else if (id == glowDrawableId) {
                glowDrawable = getBaseContext().getResources().getDrawable(
                        R.drawable.overscroll_glow);
                if (glowDrawable != null) {
                    glowDrawable.setColorFilter(edgeEffectColor, PorterDuff.Mode.MULTIPLY);
                }
                return glowDrawable;
            } else {
                return super.getDrawable(id);
            }
        }

        public ResourcesEdgeEffect(AssetManager assets, DisplayMetrics metrics,
                               Configuration config) {
            super(assets, metrics, config);
        }

        private int getPlatformDrawableId(String drawableName) {
            try {
                // Reads the static int field named drawableName from the platform's internal
                // drawable id class; get(null) works because the field is static.
                Class<?> drawableClass = Class
                        .forName("com.android.internal.R$drawable");
                Field edgeField = drawableClass.getField(drawableName);
                return (Integer) edgeField.get(null);

            } catch (ClassNotFoundException cnf) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()",
                        "Cannot find internal resource class");
            } catch (NoSuchFieldException nsf) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()",
                        "Internal resource id does not exist: " + drawableName);
            } catch (IllegalArgumentException iae) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()",
                        "Cannot access internal resource id: " + drawableName);
            } catch (IllegalAccessException iae) {
                Log.e("[ContextWrapperEdgeEffect].getPlatformDrawableId()",
                        "Cannot access internal resource id: " + drawableName);
            }
            // Each failure path logs and falls through to here.
            return 0;
        }
    }
}
