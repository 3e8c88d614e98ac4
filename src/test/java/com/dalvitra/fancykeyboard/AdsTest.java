/*
 * Robolectric tests of where banners and interstitials show, and of back navigation on the theme
 * gallery, settings and sticker store screens. setUp replaces the AsyncTask executor, and next
 * reads the intents each screen started, so each test checks which screen opens and whether a
 * screen finishes.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.ralrorex.ThemeAdapter;
import com.ralrorex.WavyRalroRexActivity;
import com.zenvero.OnlineStickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        // The screens' list loads are not run here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a null from a later call means
        // nothing else was started.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void moreThemesPlacesBannerAndBackLeavesWithoutAd() {
        WavyThemeActivity themes = Robolectric.buildActivity(WavyThemeActivity.class).setup().get();
        themes.findViewById(R.id.ivmoretheme).performClick();
        WavyRalroRexActivity gallery = Robolectric.buildActivity(WavyRalroRexActivity.class,
                next(themes)).setup().get();
        ViewGroup bottom = gallery.findViewById(R.id.bottom);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        // The interstitial is created but is not ready, so showInterstitialIfReady returns false
        // and shows nothing.
        assertNotNull(AdManager.interstitialAd);
        assertFalse(AdManager.showInterstitialIfReady(gallery));

        gallery.findViewById(R.id.ivback).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void installOpensStoreAtOnce() {
        WavyRalroRexActivity gallery = Robolectric.buildActivity(WavyRalroRexActivity.class).setup().get();
        ThemeAdapter adapter = new ThemeAdapter(gallery, gallery, new ArrayList<>(Arrays.asList(
                "http://themes.example/com.theme.blue.png", "http://themes.example/com.theme.red.png")));
        // Half of the taps try an ad first; with none ready every tap opens the store.
        for (int tap = 0; tap < 20; tap++) {
            // tap % 2 alternates between the two items, and a detached FrameLayout serves as the
            // parent.
            View item = adapter.getView(tap % 2, null, new FrameLayout(gallery));
            item.findViewById(R.id.ibinstall).performClick();
            Intent store = next(gallery);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link's id is the image URL's file name without ".png":
            // "com.theme.blue.png" gives the id com.theme.blue.
            assertEquals("market://details?id=com.theme." + (tap % 2 == 0 ? "blue" : "red"),
                    store.getDataString());
        }
        assertFalse(gallery.isFinishing());
        // nothing is left pending, so an ad closing after back closes the screen
        gallery.onAdClosed();
        assertTrue(gallery.isFinishing());
        // The null confirms that onAdClosed started no screen; each install's store intent was
        // already taken by next.
        assertNull(next(gallery));
    }

    @Test
    public void backLeavesSettingsAndStoreWithoutAd() {
        // With the frommain extra, back finishes settings and starts nothing; without it, back
        // also starts WavyThemeActivity.
        WavySettingsActivity settings = Robolectric.buildActivity(WavySettingsActivity.class,
                new Intent().putExtra("frommain", true)).setup().get();
        assertTrue(((ViewGroup) settings.findViewById(R.id.bottom)).getChildAt(0) instanceof AdView);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertNull(next(settings));

        settings = Robolectric.buildActivity(WavySettingsActivity.class).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(WavyThemeActivity.class.getName(), next(settings).getComponent().getClassName());

        // commit writes synchronously, so tokenid is in the prefs before the store screen is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.prefsName, 0).edit()
                .putString("tokenid", "t").commit();
        OnlineStickerActivity store = Robolectric.buildActivity(OnlineStickerActivity.class).setup().get();
        store.onBackPressed();
        assertTrue(store.isFinishing());
        assertEquals(WavyThemeActivity.class.getName(), next(store).getComponent().getClassName());
    }
}
