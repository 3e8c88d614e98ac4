/*
 * Robolectric tests of the app's settings screens and their effect on the keyboard: the language
 * grid, the sound, vibration, suggestion and emoji toggles, the privacy policy page with and
 * without a network, and the input-method settings entry. Choices are checked both in shared
 * preferences and in the behaviour of a KeyboardHarness bound or created afterwards. open starts a
 * screen with the extra the theme screen's drawer sends. firstKeyCode builds a fresh input view to
 * read the current layout, and checkIcon reads which drawable a grid item's check icon was created
 * from.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    <T extends android.app.Activity> T open(Class<T> screen) {
        // As the theme screen's drawer opens it.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("frommain", true)).setup().get();
    }

    static int firstKeyCode(KeyboardHarness kb) {
        // onCreateInputView builds the view anew, so its first key reflects the layout at the time
        // of this call.
        WavyKeyboardView view = kb.ime.onCreateInputView().findViewById(R.id.keyboard);
        return view.getKeyboard().getKeys().get(0).codes[0];
    }

    static int checkIcon(GridView grid, int position) {
        View icon = grid.getAdapter().getView(position, null, grid).findViewById(R.id.ivsel);
        // The drawable shadow remembers the resource id a drawable was created from, which tells
        // cb_checked from cb_unchecked.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /**
     * The language grid lists five languages with the first checked. Picking the second saves
     * CurrentLang as 1 and moves the check, and after binding, the keyboard's first key becomes
     * 2380 instead of q.
     */
    @Test
    public void languagePickSwitchesTheKeyboardLayout() {
        KeyboardHarness kb = new KeyboardHarness();
        assertEquals('q', firstKeyCode(kb));
        WavyLanguageActivity screen = open(WavyLanguageActivity.class);
        GridView grid = screen.findViewById(R.id.gvlangs);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(R.drawable.cb_checked, checkIcon(grid, 0));

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivsel).performClick();
        KeyboardHarness.idle();
        assertEquals(1, app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).getInt("CurrentLang", 0));
        assertEquals(R.drawable.cb_unchecked, checkIcon(grid, 0));
        assertEquals(R.drawable.cb_checked, checkIcon(grid, 1));
        kb.bind();
        assertEquals(2380, firstKeyCode(kb));
    }

    /**
     * Defaults are sound off, vibration on, suggestions on and emoji off. One click on each of the
     * four checkboxes flips all four, saved under keys prefixed with the package name, and a
     * reopened screen reads them back.
     */
    @Test
    public void settingsTogglesAreSavedAndReadByTheKeyboard() {
        WavySettingsActivity screen = open(WavySettingsActivity.class);
        assertFalse(screen.soundToggle.isChecked());
        assertTrue(screen.vibrationToggle.isChecked());
        assertTrue(screen.suggestionsToggle.isChecked());
        assertFalse(screen.emojiToggle.isChecked());
        for (int id : new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
            screen.findViewById(id).performClick();
        }
        String p = app.getPackageName();
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails its assertion.
        assertTrue(prefs.getBoolean(p + ".ENABLE_SOUND", false));
        assertFalse(prefs.getBoolean(p + ".ENABLE_VIBRATION", true));
        assertFalse(prefs.getBoolean(p + ".SHOW_SUGGESTIONS", true));
        assertTrue(prefs.getBoolean(p + ".ENABLE_DEF_EMOJI", false));

        WavySettingsActivity again = open(WavySettingsActivity.class);
        assertTrue(again.soundToggle.isChecked() && again.emojiToggle.isChecked());
        assertFalse(again.vibrationToggle.isChecked() || again.suggestionsToggle.isChecked());

        // A keyboard created now types without vibrating and shows no suggestion strip.
        KeyboardHarness kb = new KeyboardHarness();
        kb.type("he");
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("he", kb.text());
        // No suggestion strip while suggestions are off.
        assertEquals(View.GONE, kb.ime.onCreateInputView().findViewById(R.id.candidateView).getVisibility());
    }

    /**
     * With no active network, the page loads the bundled asset and a toast asks the user to
     * connect.
     */
    @Test
    public void privacyPolicyOfflineShowsBundledPage() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WavyPrivacyPolicyActivity screen = open(WavyPrivacyPolicyActivity.class);
        WebView web = screen.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the shadow's default network, the page loads an https URL and shows no toast.
     */
    @Test
    public void privacyPolicyOnlineShowsWebPage() {
        WavyPrivacyPolicyActivity screen = open(WavyPrivacyPolicyActivity.class);
        WebView web = screen.findViewById(R.id.webView1);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The IME preference screen's subtype entry, titled with language_selection_title, opens the
     * system subtype settings for this input method's id.
     */
    @Test
    public void imeSettingsEntryOpensSubtypeSettings() {
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), WavySoftKeyboard.class.getName(),
                "Fancy", WavyImePreferences.class.getName());
        // The manager is given a list holding only this IME; the intent checked below must carry
        // that IME's id.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setInputMethodInfoList(Collections.singletonList(ime));
        WavyImePreferences screen = Robolectric.buildActivity(WavyImePreferences.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        assertEquals(app.getString(R.string.language_selection_title),
                fragment.findPreference("subtype_settings").getTitle().toString());
        // Position 0 is the subtype entry, and clicking its list item is what starts the activity.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, opened.getAction());
        assertEquals(ime.getId(), opened.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
    }
}
