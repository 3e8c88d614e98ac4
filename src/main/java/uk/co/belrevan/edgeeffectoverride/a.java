package uk.co.belrevan.edgeeffectoverride;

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

/**
 * A context whose Resources swap the platform overscroll edge and glow drawables for tinted
 * copies.
 */
public class a extends ContextWrapper {

    private int b_3;

    private a_2 a_4;

    private Drawable c_3;
    private Drawable d;

    public a(Context base) {
        // Starts with color 0 until a(int) sets one. ViewPager does that right after construction.
        this(base, 0);
    }

    public a(Context base, int edgeColor) {
        super(base);

        this.b_3 = edgeColor;

        Resources resources = base.getResources();
        this.a_4 = new a_2(resources.getAssets(),
                resources.getDisplayMetrics(),
                resources.getConfiguration());
    }

    /**
     * Keeps the color for drawables served later and retints those already served.
     */
    public void a(int edgeColor) {
        b_3 = edgeColor;
        if (c_3 != null) {
            // MULTIPLY scales each channel by the color, so white areas take on the color.
            c_3.setColorFilter(edgeColor, PorterDuff.Mode.MULTIPLY);
        }

        if (d != null) {
            d.setColorFilter(edgeColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public Resources getResources() {
        return a_4;
    }

    // Serves tinted replacements for the platform overscroll drawables
    private class a_2 extends Resources {
        /**
         * These hold platform resource ids. They are not the outer fields of the same names, which
         * hold the color and the drawable.
         */
        private int b_3 = a("overscroll_edge");
        private int c_3 = a("overscroll_glow");

        @Override
        public Drawable getDrawable(int id) {
            if (id == b_3) {
                // Loads through the base context's resources so the call does not come back into
                // this override.
                a.this.c_3 = getBaseContext().getResources().getDrawable(
                        R.drawable.overscroll_edge);
                if (a.this.c_3 != null) {
                    a.this.c_3.setColorFilter(a.this.b_3, PorterDuff.Mode.MULTIPLY);
                }
                return a.this.c_3;
            } else if (id == c_3) {
                d = getBaseContext().getResources().getDrawable(
                        R.drawable.overscroll_glow);
                if (d != null) {
                    d.setColorFilter(a.this.b_3, PorterDuff.Mode.MULTIPLY);
                }
                return d;
            } else {
                return super.getDrawable(id);
            }
        }

        public a_2(AssetManager assets, DisplayMetrics metrics,
                               Configuration config) {
            super(assets, metrics, config);
        }

        /**
         * Looks up a static id in the platform's internal R class by reflection. Any failure is
         * logged and gives 0, which is never a valid resource id, so that drawable is simply not
         * swapped.
         */
        private int a(String drawableName) {
            try {
                Class<?> drawableClass = Class
                        .forName("com.android.internal.R$drawable");
                Field edgeField = drawableClass.getField(drawableName);
                // The field is static, so no instance is passed.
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
            return 0;
        }
    }
}
