/*
 * Drives the theme picker screen under Robolectric against two fake theme packages registered with
 * the shadow package manager. It checks what the screen lists, how taps pick and tick a theme, the
 * dialog before restoring the default, the drawer's links and back handling, and what the
 * set-theme broadcast does to the default shared preferences. Before each test, setUp makes this
 * app's keyboard the default input method and installs both themes. tearDown puts the static
 * ThemeKeys.packageName back to the app's own package, so a value set in one test does not carry
 * into the next. Outcomes are read through shadows: recorded broadcasts, started activities,
 * toasts and dialogs.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.dalvitra.fancykeyboard.store.ThemeResources;
import com.ralrorex.WavyRalroRexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreenTest {
    /**
     * The screen is expected to list these after the app's own entry, in the order setUp installs
     * them.
     */
    static final String BLUE = "com.theme.blue", RED = "com.theme.red";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own package is the default theme entry and also the package that theme resource
     * ids resolve against.
     */
    final String own = app.getPackageName();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The id takes the form "package/class". One test later switches it to another keyboard or
        // to null to reach the paths taken when this keyboard is not the default.
        setDefaultIme(own + "/" + WavySoftKeyboard.class.getName());
        installTheme(BLUE, "Blue Keyboard");
        installTheme(RED, "Red Keyboard");
    }

    @After
    public void tearDown() {
        ThemeKeys.packageName = own;
    }

    void setDefaultIme(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /** A theme package: a launcher activity with the theme action, and resources named like ours. */
    void installTheme(String pkg, final String label) {
        // Setting applicationInfo along with packageName makes the package count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // Theme packages are found through a launcher activity whose filter carries the app's
        // theme action, so both the action and the launcher category are added.
        IntentFilter filter = new IntentFilter(app.getString(R.string.action_theme));
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        final Resources res = app.getResources();
        // Per-package resources: getIdentifier ignores the package it is given and resolves names
        // in this app, so every theme id maps to the app's own resources. getString returns the
        // given label only for app_name.
        ShadowPackageManager.resources.put(pkg, new Resources(res.getAssets(),
                res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String ignored) {
                return res.getIdentifier(name, type, own);
            }

            @Override
            public String getString(int id) {
                return id == R.string.app_name ? label : res.getString(id);
            }
        });
    }

    /**
     * setup() runs create, start, resume and visible, so the grid has laid-out children before the
     * test inspects it.
     */
    WavyThemeActivity themeScreen() {
        return Robolectric.buildActivity(WavyThemeActivity.class).setup().get();
    }

    /**
     * Idles first so that posted adapter and layout work has run. Every cell except position must
     * be INVISIBLE, not GONE.
     */
    static void assertTickOn(GridView grid, int position) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("tick " + i, i == position ? View.VISIBLE : View.INVISIBLE,
                    grid.getChildAt(i).findViewById(R.id.tick).getVisibility());
        }
    }

    /**
     * Scans newest first so the latest matching broadcast wins. It returns null when none was
     * sent, which tests use to assert that nothing went out.
     */
    Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void partsAThemePackageLacksComeFromTheApp() {
        // "com.theme.gone" is never installed, so both lookups are expected to fall back to the
        // app's own drawable id and asset manager.
        assertEquals(R.drawable.sample, ThemeResources.getDrawableId("sample", app, "com.theme.gone"));
        assertSame(app.getAssets(), ThemeResources.getPackageAssets(app, "com.theme.gone"));
    }

    @Test
    public void tapOnThemeAppliesAndTicksIt() {
        WavyThemeActivity screen = themeScreen();
        GridView grid = screen.findViewById(R.id.gridView1);
        assertEquals(Arrays.asList(own, BLUE, RED), screen.packageList);
        assertEquals(3, grid.getChildCount());
        // The third cell comes from the label "Red Keyboard" and is expected to read "Red " with a
        // trailing space.
        assertEquals("Red ", ((TextView) grid.getChildAt(2).findViewById(R.id.themeName)).getText());
        // With no saved "PACKAGE" preference, the tick sits on position 0, the app's own theme.
        assertTickOn(grid, 0);

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // A tap on another theme is expected to broadcast its package, save it under "PACKAGE" and
        // move the tick.
        assertEquals(RED, lastBroadcast(AppConfig.actionSetTheme).getStringExtra(AppConfig.extraPackageName));
        assertEquals(RED, prefs.getString("PACKAGE", null));
        assertTickOn(grid, 2);
    }

    @Test
    public void tapOnOwnThemeAsksBeforeRestoringDefault() {
        // commit() writes synchronously before the screen is built, so the screen reads BLUE on
        // create and ticks position 1.
        prefs.edit().putString("PACKAGE", BLUE).commit();
        WavyThemeActivity screen = themeScreen();
        GridView grid = screen.findViewById(R.id.gridView1);
        assertTickOn(grid, 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to restore keyboard to default theme ?",
                shadowOf(dialog).getMessage().toString());
        // Tapping the own theme only opens the dialog. Nothing is broadcast until the positive
        // button is pressed.
        assertNull(lastBroadcast(AppConfig.actionSetTheme));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the broadcast and preference are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(own, lastBroadcast(AppConfig.actionSetTheme).getStringExtra(AppConfig.extraPackageName));
        assertEquals(own, prefs.getString("PACKAGE", null));
        assertTickOn(grid, 0);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesDrawerThenAsksToExit() {
        WavyThemeActivity screen = themeScreen();
        ListView drawer = screen.findViewById(R.id.drawer);
        // Expected result for drawer items 1 to 7. A Class is matched against the started
        // component's class name; a String is matched against either the action (the share
        // chooser) or the data (the store link).
        Object[] expected = {WavyChangeSoundActivity.class, WavyChangeFontActivity.class,
                WavyLanguageActivity.class, WavySettingsActivity.class, Intent.ACTION_CHOOSER,
                "market://details?id=" + own, WavyPrivacyPolicyActivity.class};
        for (int item = 1; item <= expected.length; item++) {
            screen.findViewById(R.id.menu).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.drawerLayout.isDrawerOpen(drawer));
            // Header views come before the items in adapter positions, so item 1 sits at 1 plus
            // the header count.
            int position = item + drawer.getHeaderViewsCount();
            // Scrolling the row into view ensures it exists as a child. Its child index is then
            // its position minus the first visible position.
            drawer.setSelection(position);
            ShadowLooper.idleMainLooper();
            drawer.getChildAt(position - drawer.getFirstVisiblePosition()).performClick();
            // Clicking an item is expected to close the drawer before the next loop reopens it.
            assertFalse(screen.drawerLayout.isDrawerOpen(drawer));
            Intent started = shadowOf(screen).getNextStartedActivity();
            Object want = expected[item - 1];
            if (want instanceof Class) {
                assertEquals(((Class<?>) want).getName(), started.getComponent().getClassName());
            } else {
                assertTrue(want.equals(started.getAction()) || want.equals(started.getDataString()));
            }
        }
        screen.findViewById(R.id.ivmoretheme).performClick();
        assertEquals(WavyRalroRexActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With the drawer open, the first back press only closes it and shows no dialog. The
        // second asks to exit, and confirming finishes the screen.
        screen.findViewById(R.id.menu).performClick();
        screen.onBackPressed();
        assertFalse(screen.drawerLayout.isDrawerOpen(drawer));
        assertNull(ShadowAlertDialog.getLatestDialog());
        screen.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the broadcast as a theme package would send it: the package extra, "APPLY" set to
     * true, and the package again as EXTRA_TEXT.
     */
    Intent themeBroadcast(String pkg) {
        return new Intent(AppConfig.actionSetTheme).putExtra(AppConfig.extraPackageName, pkg)
                .putExtra("APPLY", true).putExtra(Intent.EXTRA_TEXT, pkg);
    }

    @Test
    public void themeBroadcastRecordsThemeResetsFontAndTellsKeyboard() {
        // A non-default font is saved first so that the reset to "DEFAULT.TTF" is visible.
        prefs.edit().putString(ThemeKeys.fontKey, "Other.ttf").commit();
        app.sendBroadcast(themeBroadcast(BLUE));
        ShadowLooper.idleMainLooper();
        assertEquals(BLUE, prefs.getString(AppConfig.extraPackageName, null));
        assertEquals(BLUE, prefs.getString("PACKAGE", null));
        // The applied package is expected to be recorded as entry 0 of the installed-packages
        // list.
        assertEquals(BLUE, prefs.getString(ThemeKeys.installedPackagesKey + "_0", null));
        assertEquals("DEFAULT.TTF", prefs.getString(ThemeKeys.fontKey, null));
        assertNotNull(lastBroadcast(AppConfig.actionUpdateKeys));
        assertEquals("Applying Theme. Please Wait..", ShadowToast.getTextOfLatestToast());

        // Broadcasts are cleared so the second, identical send can be shown to produce only the
        // "Theme already Set" toast: no key update and no started activity.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(themeBroadcast(BLUE));
        ShadowLooper.idleMainLooper();
        assertEquals("Theme already Set", ShadowToast.getTextOfLatestToast());
        assertNull(lastBroadcast(AppConfig.actionUpdateKeys));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void themeBroadcastWithoutDefaultKeyboardOpensIntroOrLaunch() {
        // With another keyboard as the default, applying RED is expected to ask the user to enable
        // this keyboard and open the intro screen.
        setDefaultIme("com.android.inputmethod.latin/.LatinIME");
        app.sendBroadcast(themeBroadcast(RED));
        ShadowLooper.idleMainLooper();
        assertEquals("Theme applied...\nPlease Enable Fancy Keyboard", ShadowToast.getTextOfLatestToast());
        assertEquals(WavyAppIntroActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After these permissions are granted and no default keyboard is set, sending RED again,
        // which is already applied, is expected to open the launch screen instead of the intro.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO);
        setDefaultIme(null); // no default keyboard at all
        app.sendBroadcast(themeBroadcast(RED));
        ShadowLooper.idleMainLooper();
        assertEquals("Theme already Set\nPlease Enable Fancy Keyboard", ShadowToast.getTextOfLatestToast());
        assertEquals(WavyLaunchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
