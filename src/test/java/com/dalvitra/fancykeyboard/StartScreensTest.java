/*
 * These Robolectric tests follow the app from its first launch through splash, intro, slider and
 * launch screen to the theme screen. They also cover the first-run unpacking of bundled packs and
 * the import of contacts into the suggestion dictionary. setUp replaces the AsyncTask executor
 * with the tasks list, so background work waits until runTasks() drains it. Each drained task is
 * followed by an idle of the main looper, so results posted back are delivered before the next
 * task runs. setUp also makes another keyboard the default, so screens see this keyboard as not
 * yet chosen unless a test changes that. next() and start() chain screens: next() checks which
 * screen was started and returns that intent, and start() builds the target from it.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dalvitra.fancykeyboard.dictionary.DictionaryDatabase;
import com.dravilix.WavySliderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * The five permissions the intro asks for as one group. assertArrayEquals compares them in
     * this order.
     */
    static final String[] FIVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};
    /**
     * Id of another input method, made the default before each test.
     */
    static final String OTHER_IME = "com.android.inputmethod.latin/.LatinIME";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runnables queued by the replaced executor. A new list is made for each test instance.
     */
    final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        // AsyncTasks wait here until runTasks(), so a screen can be seen before they finish.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        setDefaultIme(OTHER_IME);
    }

    /**
     * Emptiness is checked again on each pass, so tasks queued while a task runs are drained as
     * well. remove(0) keeps them in first-in, first-out order.
     */
    void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The named store AppConfig.prefsName, opened in private mode 0. It is separate from the
     * default preferences the launch screen writes.
     */
    SharedPreferences themePrefs() {
        return app.getSharedPreferences(AppConfig.prefsName, 0);
    }

    void setDefaultIme(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    /**
     * Makes this package's WavySoftKeyboard the only enabled input method, so the launch screen
     * sees it as enabled but not the default.
     */
    void enableIme() {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                WavySoftKeyboard.class.getName(), "Fancy Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
    }

    /** Starts the app the way the launcher does. */
    WavySplashActivity launch() {
        // The launch intent from the package manager carries the launcher's action and category,
        // unlike a bare intent.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WavySplashActivity.class, main).setup().get();
    }

    /**
     * Takes and consumes the next started intent, fails if there is none or if its class differs,
     * and returns it so the caller can start that screen with the same extras.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Finds views whose text or content description is "NEXT" and takes the first. It throws if
     * none is found.
     */
    static View nextButton(Activity intro) {
        ArrayList<View> found = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(found, "NEXT",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * The first fragment in the framework fragment manager is the slide now shown.
     */
    static Fragment slide(Activity intro) {
        return intro.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void splashOpensIntroOnFirstLaunchThenSliderOrLaunch() {
        // With no AppIntro flag, the splash goes straight to the intro and finishes. It also
        // stores a non-empty tokenid and sets zippath to the stickers path.
        WavySplashActivity splash = launch();
        next(splash, WavyAppIntroActivity.class);
        assertTrue(splash.isFinishing());
        assertFalse(themePrefs().getString("tokenid", "").isEmpty());
        assertEquals(AppConfig.stickersPath, themePrefs().getString("zippath", null));

        // Once AppIntro is set, nothing starts at once; after 2 s of looper time the slider opens.
        themePrefs().edit().putBoolean("AppIntro", true).commit();
        splash = launch();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(splash, WavySliderActivity.class);
        splash = launch();
        // Pressing back during the 2 s wait cancels the delayed start.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // mkdirs returns true only if it created the folder, so the gif folder was missing before.
        // Once it exists, the delayed start goes to the launch screen instead.
        assertTrue(new File(AppConfig.gifPath).mkdirs());
        splash = launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        next(splash, WavyLaunchActivity.class);
    }

    @Test
    public void introNeedsPermissionsAndSetupBeforeLaunch() {
        WavyAppIntroActivity intro = start(WavyAppIntroActivity.class,
                next(launch(), WavyAppIntroActivity.class));
        assertTrue(slide(intro) instanceof PermissionIntroSlide);
        // Without the permissions, NEXT leaves the intro on the permission slide and shows a
        // toast.
        nextButton(intro).performClick();
        assertEquals("Grant permission to move further", ShadowToast.getTextOfLatestToast());
        assertTrue(slide(intro) instanceof PermissionIntroSlide);

        // After the grant, five clicks must show these five slides in exactly this order.
        shadowOf(app).grantPermissions(FIVE);
        Class<?>[] slides = {IntroSlideOne.class, IntroSlideTwo.class, IntroSlideThree.class,
                IntroSlideFour.class, UsageAccessIntroSlide.class};
        for (Class<?> type : slides) {
            nextButton(intro).performClick();
            assertEquals(type, slide(intro).getClass());
        }
        // The last NEXT comes while the setup task is still queued, so it only shows a toast and
        // the intro stays open.
        nextButton(intro).performClick();
        assertEquals("please wait...", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        // Once the queued work has run, NEXT opens the launch screen and stores AppIntro as true
        // and firstrun as false.
        runTasks();
        nextButton(intro).performClick();
        next(intro, WavyLaunchActivity.class);
        assertTrue(themePrefs().getBoolean("AppIntro", false));
        assertFalse(themePrefs().getBoolean("firstrun", true));
    }

    @Test
    public void introSlideButtonsAskForPermissionsAndUsageAccess() {
        WavyAppIntroActivity intro = Robolectric.buildActivity(WavyAppIntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_grant_permission).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        // The request uses code 23 and asks for all five permissions in FIVE's order.
        assertEquals(23, asked.requestCode);
        assertArrayEquals(FIVE, asked.requestedPermissions);

        shadowOf(app).grantPermissions(FIVE);
        // The usage-stats app op is set to MODE_IGNORED, so the usage-access slide treats access
        // as not granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // Six clicks: the first leaves the granted permission slide, the next four reach the
        // usage-access slide, and the sixth is refused with a toast.
        for (int i = 0; i < 6; i++) {
            nextButton(intro).performClick();
        }
        assertTrue(slide(intro) instanceof UsageAccessIntroSlide);
        assertEquals("Grant permission to move further", ShadowToast.getTextOfLatestToast());
        intro.findViewById(R.id.btn_grant_permission).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's positive button starts the usage access settings screen once the looper has
        // idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS",
                shadowOf(intro).getNextStartedActivity().getAction());
    }

    @Test
    public void setupCopiesAndUnpacksBundledPacks() throws Exception {
        // With AppIntro set, the splash goes to the slider, and firstrun is not yet false.
        themePrefs().edit().putBoolean("AppIntro", true).commit();
        WavySplashActivity splash = launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        WavySliderActivity slider = start(WavySliderActivity.class, next(splash, WavySliderActivity.class));
        assertTrue(themePrefs().getBoolean("firstrun", true));
        // The slider's own task runs the setup before done lets the user on.
        tasks.remove(0).run();
        // Removing only index 0 runs just the first queued task. This idle delivers its result
        // before done is pressed.
        ShadowLooper.idleMainLooper();
        slider.findViewById(R.id.ivdone).performClick();
        next(slider, WavyLaunchActivity.class);

        // Packs are unpacked into per-pack folders plus a thumb folder, for both stickers and
        // gifs.
        for (String name : new String[]{"hearts/1.png", "shapes/3.png", "thumb/hearts.png"}) {
            assertTrue(name, new File(AppConfig.stickersPath, name).isFile());
        }
        for (String name : new String[]{"blink/2.gif", "flash/1.gif", "thumb/flash.gif"}) {
            assertTrue(name, new File(AppConfig.gifPath, name).isFile());
        }
        // The zip files are deleted once they are unpacked.
        assertFalse(new File(AppConfig.stickersPath, "hearts.zip").exists());
        assertFalse(new File(AppConfig.gifPath, "blink.zip").exists());
        // The unpacked pack names are stored as JSON arrays under "stknm" and "gifnm".
        assertEquals("[\"hearts\",\"shapes\"]", themePrefs().getString("stknm", null));
        assertEquals("[\"blink\",\"flash\"]", themePrefs().getString("gifnm", null));
        assertFalse(themePrefs().getBoolean("firstrun", true));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheFolder() throws Exception {
        File dir = app.getFilesDir();
        // Three one-byte entries; the first name climbs out of the target with "../".
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"../escape.png", "pack/a.png", "pack/b.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        File target = new File(dir, "out");
        FirstRunSetupTask.unzip(zip, target);
        assertTrue(new File(target, "pack/a.png").isFile());
        assertTrue(new File(target, "pack/b.png").isFile());
        // escape.png would land in dir, the parent of target. Only the two entries inside the
        // target are written.
        assertFalse(new File(dir, "escape.png").exists());
    }

    @Test
    public void sliderAdvancesAndDoneWaitsForPreload() throws Exception {
        // The slider has 4 pages. It polls for up to 5 s of real time, sleeping 20 ms and idling
        // each pass, until the pager leaves page 0, and it must land on page 1.
        ActivityController<WavySliderActivity> screen = Robolectric.buildActivity(WavySliderActivity.class).setup();
        WavySliderActivity slider = screen.get();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        long end = System.currentTimeMillis() + 5000;
        while (pager.getCurrentItem() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, pager.getCurrentItem());

        // Done is pressed before the preload task has run, so it only shows a toast.
        slider.findViewById(R.id.ivdone).performClick();
        assertEquals("please wait...", ShadowToast.getTextOfLatestToast());
        runTasks();
        slider.findViewById(R.id.ivdone).performClick();
        next(slider, WavyLaunchActivity.class);
        assertTrue(slider.isFinishing());

        // Once the screen is gone its pages stop turning.
        screen.destroy();
        ShadowLooper.idleMainLooper();
        int page = pager.getCurrentItem();
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper();
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void splashDotsStopOnceTheSplashIsGone() {
        ActivityController<WavySplashActivity> splash = Robolectric.buildActivity(WavySplashActivity.class).setup();
        View dots = splash.get().findViewById(R.id.splash_progress);
        splash.destroy();
        // The invalidation flag is cleared after destroy, so any redraw in the next 600 ms of
        // looper time would show the dots still animating.
        shadowOf(dots).clearWasInvalidated();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(dots).wasInvalidated());
    }

    @Test
    public void launchGuidesToEnableThenSwitchThenThemes() {
        // The other keyboard is the default and this one is not enabled, so only the enable button
        // shows. Clicking it opens the input method settings.
        WavyLaunchActivity screen = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivenable).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivswitch).getVisibility());
        screen.findViewById(R.id.ivenable).performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS",
                shadowOf(screen).getNextStartedActivity().getAction());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The launch screen also stores the default font, its package and a positive screen size
        // in the default preferences.
        assertEquals("DEFAULT.TTF", prefs.getString("font", null));
        assertEquals(app.getPackageName(), prefs.getString("font_package", null));
        assertTrue(prefs.getInt("SCREEN_W", 0) > 0 && prefs.getInt("SCREEN_H", 0) > 0);

        // Once enabled but not default, the switch button shows instead.
        enableIme();
        screen = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ivenable).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivswitch).getVisibility());
        // Making this keyboard the default and sending ACTION_INPUT_METHOD_CHANGED makes the open
        // screen move on to the themes.
        setDefaultIme(app.getPackageName() + "/" + WavySoftKeyboard.class.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();
        next(screen, WavyThemeActivity.class);

        setDefaultIme(app.getPackageName() + "/" + WavySoftKeyboard.class.getName());
        // A new launch screen with this keyboard already the default goes straight to the themes
        // and finishes.
        screen = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        next(screen, WavyThemeActivity.class);
        assertTrue(screen.isFinishing());

        // With no default keyboard at all, it asks to switch to this one.
        setDefaultIme(null);
        screen = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivswitch).getVisibility());
    }

    /**
     * Registered under the contacts authority. The contacts URI returns three contacts, the last
     * with has_phone_number 0. Any other URI returns one number chosen by the first selection
     * argument: "1" gives one number, any other id the other. Projection, selection and order are
     * ignored.
     */
    public static class FakeContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor c;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[]{1, "Alice", 1});
                c.addRow(new Object[]{2, "Bob", 1});
                c.addRow(new Object[]{3, "Carol", 0});
            } else {
                c = new MatrixCursor(new String[]{"data1"});
                // args[0] must be present; a query with no selection arguments throws here.
                c.addRow(new Object[]{args[0].equals("1") ? "5550101" : "5550202"});
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Counts rows of Suggestion_List whose word_list equals word, passing the word as a bound
     * parameter.
     */
    static int count(SQLiteDatabase db, String word) {
        try (Cursor c = db.rawQuery("SELECT * FROM Suggestion_List WHERE word_list = ?",
                new String[]{word})) {
            return c.getCount();
        }
    }

    @Test
    public void grantedContactsGoIntoTheDictionary() {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        WavyLaunchActivity screen = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        // The launch screen asks for READ_CONTACTS alone with request code 10.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        // A denied result shows a toast and queues no import task.
        screen.onRequestPermissionsResult(10, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Read Contacts permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(tasks.isEmpty());

        // The permission must really be granted before the result is sent, or the import cannot
        // read contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(10, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        runTasks();
        SQLiteDatabase db = new DictionaryDatabase(app).database;
        // Each contact with a number adds its name and that number once. The contact with no
        // number is left out entirely.
        for (String word : new String[]{"Alice", "5550101", "Bob", "5550202"}) {
            assertEquals(word, 1, count(db, word));
        }
        assertEquals(0, count(db, "Carol"));
        db.close();
    }
}
