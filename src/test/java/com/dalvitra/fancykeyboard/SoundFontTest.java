/*
 * These Robolectric tests drive the sound picker, the sound settings screen and the font picker
 * through clicks, then check both the default SharedPreferences and what the screens show. open()
 * starts a screen with the same "frommain" extra the theme screen's drawer sends.
 * setDefaultKeyboard() writes the secure setting that decides whether the sound picker will accept
 * a pick. Font tests first register a fake launchable package with installFontPackage().
 * scanFonts() then acts as the system around the bound scanning service and waits until that
 * service stops itself, so list assertions run only after the scan's results have been delivered.
 * ring() and row() inflate fresh adapter views, so each assertion reads the adapter's current
 * state rather than a recycled view.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoundFontTest {
    /**
     * Package name registered as a fake font source. Its resources are this app's own, so its
     * assets hold the same font file the app ships.
     */
    static final String FONT_PACK = "com.example.fontpack";
    /**
     * Both fields are reset in setUp for each test; prefs is the default store, the same one the
     * screens write to.
     */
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

    /**
     * A null id clears the setting, which models a device with no default keyboard at all.
     */
    void setDefaultKeyboard(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /**
     * Passing null as convertView makes the adapter inflate a new cell, so the ring's visibility
     * reflects the current selection and not an old view.
     */
    static int ring(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.ring).getVisibility();
    }

    @Test
    public void soundPickIsSavedAndRinged() {
        // This id names this package's WavySoftKeyboard, so the picker treats this keyboard as the
        // default and accepts picks.
        setDefaultKeyboard(app.getPackageName() + "/.WavySoftKeyboard");
        WavyChangeSoundActivity screen = open(WavyChangeSoundActivity.class);
        GridView grid = screen.findViewById(R.id.gridSound);
        // The grid has 16 cells, and before any pick the ring sits on cell 0.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, ring(grid, 0));

        // Two picks in a row: only the last one is saved, and the ring moves to it instead of
        // being added. Position 9 holds R.raw.phone_dialing.
        grid.performItemClick(null, 5, 5);
        grid.performItemClick(null, 9, 9);
        assertEquals(R.raw.phone_dialing, prefs.getInt(PreferenceKeys.soundPreferenceKey, 0));
        assertEquals(View.GONE, ring(grid, 0));
        assertEquals(View.GONE, ring(grid, 5));
        assertEquals(View.VISIBLE, ring(grid, 9));

        // The try button must bring up the soft keyboard; the screen's own inputManager is checked
        // through its shadow.
        screen.findViewById(R.id.ivtest).performClick();
        assertTrue(shadowOf(screen.inputManager).isSoftInputVisible());
        screen.findViewById(R.id.settings).performClick();
        assertEquals(WavySoundSetting.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundPickNeedsThisKeyboardAsDefault() {
        // Another keyboard is the default here, so a pick is refused with a toast, nothing is
        // written and the ring stays on cell 0.
        setDefaultKeyboard("com.other.keyboard/.Ime");
        WavyChangeSoundActivity screen = open(WavyChangeSoundActivity.class);
        GridView grid = screen.findViewById(R.id.gridSound);
        grid.performItemClick(null, 3, 3);
        assertEquals("First Enable " + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(PreferenceKeys.soundPreferenceKey));
        assertEquals(View.VISIBLE, ring(grid, 0));

        // Nor with no default keyboard at all.
        setDefaultKeyboard(null);
        // The same click after clearing the setting must also leave the preference key absent.
        grid.performItemClick(null, 3, 3);
        assertFalse(prefs.contains(PreferenceKeys.soundPreferenceKey));
    }

    @Test
    public void soundSettingsToggleSoundVolumeAndVibration() {
        WavySoundSetting screen = open(WavySoundSetting.class);
        SeekBar volume = screen.findViewById(R.id.volSeek);
        // Sound is off at first, so the slider starts disabled and tapping its row only shows a
        // hint toast.
        assertFalse(volume.isEnabled());
        screen.findViewById(R.id.llseek).performClick();
        assertEquals("First Enable the Sound on key press option", ShadowToast.getTextOfLatestToast());

        // Checking sound enables the slider. Progress 5 is then stored as the float 5.0 under
        // "Key_Vol".
        screen.findViewById(R.id.soundChkBox).performClick();
        assertTrue(volume.isEnabled());
        volume.setProgress(5);
        // One click on the vibration box must store false. Reading with a fallback of true makes
        // the assertion fail if nothing was written.
        screen.findViewById(R.id.vibChkBox).performClick();
        assertTrue(prefs.getBoolean(app.getPackageName() + ".ENABLE_SOUND", false));
        assertEquals(5f, prefs.getFloat("Key_Vol", 0), 0);
        assertFalse(prefs.getBoolean(app.getPackageName() + ".ENABLE_VIBRATION", true));

        // Reopened, the screen shows what was saved.
        WavySoundSetting again = open(WavySoundSetting.class);
        assertEquals(5, ((SeekBar) again.findViewById(R.id.volSeek)).getProgress());
        assertTrue(again.soundToggle.isChecked());
        assertFalse(again.vibrationToggle.isChecked());
    }

    /** A launchable package whose assets hold a font (this app's DEFAULT.TTF). */
    void installFontPackage() {
        // addPackage makes the package installed, and the resources entry makes its assets resolve
        // to this app's. The MAIN/LAUNCHER resolve info makes a query for launcher activities
        // return it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addPackage(FONT_PACK);
        ShadowPackageManager.resources.put(FONT_PACK, app.getResources());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = FONT_PACK;
        info.activityInfo.name = FONT_PACK + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Opens the font screen and plays the system's part: the started service is created and bound. */
    WavyChangeFontActivity scanFonts(WavyChangeFontActivity screen) throws InterruptedException {
        // The service's binder is registered for bindService before the screen starts, so the
        // screen's bind reaches this same instance.
        ServiceController<WavyKeyFontService> service = Robolectric.buildService(WavyKeyFontService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WavyKeyFontService.class), service.get().onBind(null));
        // A null screen opens a new picker, which starts a scan on its own. An existing screen
        // rescans through its scan button.
        if (screen == null) {
            screen = open(WavyChangeFontActivity.class);
        } else {
            screen.findViewById(R.id.scan).performClick();
        }
        KeyboardHarness.idle();
        // The service is created only after the screen has asked for it, as the system would do
        // for a started service.
        service.create();
        // At most 500 passes of 10 ms, about 5 s of real time, for the background scan. The loop
        // stops early once the service calls stopSelf, and idling after each sleep delivers
        // main-thread posts.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            KeyboardHarness.idle();
        }
        // A last idle delivers anything the service posted just before it stopped.
        KeyboardHarness.idle();
        return screen;
    }

    View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void fontScanListsFontsAndSavesTheChoice() throws Exception {
        installFontPackage();
        // This app is saved as the font package, so before any click the tick sits on row 0, this
        // app's own font.
        prefs.edit().putString(PreferenceKeys.fontPackageKey, app.getPackageName()).commit();
        WavyChangeFontActivity screen = scanFonts(null);
        assertTrue(prefs.getBoolean("FontsBroadcasted", false));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.circle_progress_bar)).getProgress());
        // The progress text has two spaces and counts 2 fonts: one from this app and one from
        // FONT_PACK.
        assertEquals("2  Fonts", ((TextView) screen.findViewById(R.id.progress)).getText().toString());
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tick).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tick).getVisibility());

        // Clicking row 1 saves FONT_PACK as the package and "DEFAULT.TTF" as the asset path, and
        // moves the tick.
        row(list, 1).findViewById(R.id.rel_font).performClick();
        assertEquals(FONT_PACK, prefs.getString(PreferenceKeys.fontPackageKey, null));
        assertEquals("DEFAULT.TTF", prefs.getString(PreferenceKeys.fontPathKey, null));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tick).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tick).getVisibility());

        // Rescan builds the list anew.
        scanFonts(screen);
        // Still 2 entries after the rescan, not 4, and the tick stays on the saved choice.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tick).getVisibility());

        // Closed, the screen unbinds the service it bound to scan (as on a device, unbinding
        // calls no onServiceDisconnected).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
        // A non-empty list shows that destroying the screen unbound at least one connection.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());

        // Next time the saved list is shown without a scan; a package gone since is left out.
        shadowOf(app.getPackageManager()).removePackage(FONT_PACK);
        // A row hidden for the gone package shows again when reused for an installed font.
        View hidden = row(list, 1);
        assertEquals(View.GONE, hidden.findViewById(R.id.rel_font).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, hidden, list)
                .findViewById(R.id.rel_font).getVisibility());
        // Clearing first means getNextStartedService below can only see a start made by the new
        // screen.
        shadowOf(app).clearStartedServices();
        WavyChangeFontActivity later = open(WavyChangeFontActivity.class);
        // Only one saved font is left, since the removed package is dropped. No started service
        // means the saved list was shown without a new scan.
        assertEquals(1, later.fontItems.size());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
