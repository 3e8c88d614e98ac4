/*
 * Checks small view helpers across three tests. The first sets absolute view positions both
 * through ViewPositionCompat and through a ViewTransformAnimation that emulates them with a
 * translation matrix. The second covers the edge-effect ListView and ViewPager, which wrap their
 * context, and the MultiScrollListener fan-out that passes list scroll events to distinct
 * listeners. The third covers the splash screen's DotsProgressBar, whose active dot is found by
 * recording drawCircle calls on a custom Canvas.
 */
package com.view.position;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.dalvitra.fancykeyboard.DotsProgressBar;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavySplashActivity;
import com.dalvitra.fancykeyboard.WavyThemeActivity;
import com.view.position.animation.ViewTransformAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.androidalliance.edgeeffectoverride.ContextWrapperEdgeEffect;
import uk.co.androidalliance.edgeeffectoverride.ListView;
import uk.co.androidalliance.edgeeffectoverride.MultiScrollListener;
import uk.co.androidalliance.edgeeffectoverride.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

    @Test
    public void positionCompatAndTransformAnimationMoveViews() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View view = new View(context);
        parent.addView(view);
        // Left 10 and top 20 are the layout origin, so an absolute X of 30 becomes a translationX
        // of 30 − 10 = 20.
        view.layout(10, 20, 60, 70);

        ViewPositionCompat.setViewX(view, 30);
        ViewPositionCompat.setViewY(view, 25);
        assertEquals(30f, ViewPositionCompat.getViewX(view), 0);
        assertEquals(20f, view.getTranslationX(), 0);
        assertEquals(25f, ViewPositionCompat.getViewY(view), 0);

        // the emulated transform: an absolute X becomes a translation applied by the animation
        View other = new View(context);
        parent.addView(other);
        other.layout(10, 20, 60, 70);
        ViewTransformAnimation anim = ViewTransformAnimation.forView(other);
        // forView returns the same animation while it is still set on the view.
        assertSame(anim, ViewTransformAnimation.forView(other));
        anim.moveToX(40);
        anim.moveToY(20);
        assertEquals(40f, anim.getX(), 0);
        assertEquals(20f, anim.getY(), 0);
        Transformation t = new Transformation();
        anim.getTransformation(0, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // m[2] is the X translation: 40 − 10 = 30. m[5] is the Y translation: moveToY(20) equals
        // the top of 20, so 0.
        assertEquals(30f, m[2], 0);
        assertEquals(0f, m[5], 0);
        // a view whose animation was replaced gets a fresh transform
        other.setAnimation(null);
        assertNotSame(anim, ViewTransformAnimation.forView(other));
    }

    @Test
    public void edgeEffectViewsWrapTheirContextAndScrollListenersFanOut() {
        WavyThemeActivity theme = Robolectric.buildActivity(WavyThemeActivity.class).setup().get();
        ListView drawer = theme.findViewById(R.id.drawer);
        assertTrue(drawer.getContext() instanceof ContextWrapperEdgeEffect);
        // the header and the eight items
        assertEquals(9, drawer.getAdapter().getCount());
        // Resources reached through the wrapped context must still resolve the app's strings and
        // drawables.
        assertEquals(theme.getString(R.string.app_name), drawer.getResources().getString(R.string.app_name));
        assertNotNull(drawer.getResources().getDrawable(R.drawable.delete));
        // Setting the edge color on the list, and below on the pager, only has to succeed without
        // throwing.
        drawer.setEdgeEffectColor(Color.RED);

        ViewPager pager = LayoutInflater.from(theme).inflate(R.layout.wavy_activity_more_theme, null)
                .findViewById(R.id.viewPager);
        assertTrue(pager.getContext() instanceof ContextWrapperEdgeEffect);
        pager.setEdgeEffectColor(Color.BLUE);

        // the list reports its position through the fan-out; added twice, "first" hears it once
        List<String> heard = new ArrayList<>();
        MultiScrollListener fanOut = new MultiScrollListener().addScrollListener(listener("first", heard))
                .addScrollListener(listener("second", heard));
        fanOut.addScrollListener(listener("first", heard));
        // Setting the listener makes the list report its scroll position at once. Because the
        // second "first" is equal to the one already added, only two entries are heard.
        drawer.setOnScrollListener(fanOut);
        assertEquals(2, heard.size());
        assertTrue(heard.containsAll(List.of("first scroll 0", "second scroll 0")));
        heard.clear();
        // A new listener named "second" is equal by name, so it removes the one added earlier. The
        // chained fling state (value 2) then reaches only "first".
        fanOut.removeScrollListener(listener("second", heard)).onScrollStateChanged(drawer, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(List.of("first state 2"), heard);
    }

    @Test
    public void splashDotsSweepBackAndForth() {
        WavySplashActivity splash = Robolectric.buildActivity(WavySplashActivity.class).setup().get();
        DotsProgressBar dots = splash.findViewById(R.id.splash_progress);
        // The bar is expected to measure 14 pixels high inside the splash layout.
        assertEquals(14, dots.getMeasuredHeight());
        List<Integer> active = new ArrayList<>();
        // Samples the active dot seven times, advancing 300 ms each time. The expected 0, 1, 2, 3,
        // 4, 3, 2 shows the dot reverses at the last one instead of wrapping to 0.
        for (int i = 0; i < 7; i++) {
            active.add(activeDot(dots));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 3, 2), active);
    }

    /** A listener that records what it hears; equal by name, so the set can find it again. */
    private static AbsListView.OnScrollListener listener(final String name, final List<String> heard) {
        // equals compares toString, which is the name, and hashCode uses the name. A fresh
        // listener with the same name therefore matches one already added, both for adding and for
        // removal.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                heard.add(name + " state " + state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                heard.add(name + " scroll " + first);
            }

            @Override
            public boolean equals(Object o) {
                return o != null && o.toString().equals(toString());
            }

            @Override
            public int hashCode() {
                return name.hashCode();
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /** The index of the dot drawn in the active (white) paint. */
    private static int activeDot(DotsProgressBar dots) {
        // found[1] counts circles in drawing order, and found[0] keeps the index of the last white
        // one. It stays −1 when no circle is white.
        final int[] found = {-1, 0};
        dots.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == Color.WHITE) {
                    found[0] = found[1];
                }
                found[1]++;
            }
        });
        return found[0];
    }
}
