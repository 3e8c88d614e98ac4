/*
 * Robolectric tests of how the keyboard looks and sounds: the labels, colours and fonts its view
 * draws, how a tapped key's popup shows and hides, how a theme package applied by broadcast
 * changes colours, fonts and animation frames, and how a video background resumes. Theme and font
 * packages are faked in two steps: a PackageInfo is installed with the shadow package manager, and
 * a Resources object for the package is put into ShadowPackageManager.resources. That Resources is
 * either a subclass that answers a few identifiers itself, or the resources of a zip written to
 * the cache directory. drawLabels renders the keyboard onto a bitmap canvas and reads back the
 * shadow canvas's text history. fontOf maps a paint's typeface to the font description the legacy
 * typeface shadow recorded. Most tests build a KeyboardHarness first and call KeyboardHarness.idle
 * after anything that posts work to the main looper.
 */
package com.dalvitra.fancykeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.dalvitra.fancykeyboard.video.VideoSurfaceView;
import com.dalvitra.opengl.AnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLookTest {
    /**
     * One application object is shared by setUp, the install helpers and the tests of a run.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask background work runs at once on the calling thread, so work the keyboard
        // starts in a task has finished by the time a test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This keyboard is the default input method, as after the launch screen's switch.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.WavySoftKeyboard");
    }

    /** Draws the keyboard and returns the labels drawn and the paint they were drawn with. */
    static List<String> drawLabels(KeyboardHarness h, Paint[] paint) {
        WavyKeyboardView view = h.find(R.id.keyboard);
        // The bitmap matches the view's laid-out size, so the whole keyboard is drawn onto it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy canvas shadow records each drawText call instead of rasterising, which is
        // what lets the labels be read back as strings.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
            // This is overwritten for every event, so after the loop paint[0] holds the paint of
            // the last label drawn, and callers read the text colour and font from that one paint;
            // if nothing was drawn it keeps its old value.
            paint[0] = drawn.getDrawnTextEvent(i).paint;
        }
        return labels;
    }

    static String fontOf(Paint paint) {
        // The legacy typeface shadow keeps the description a typeface was created from; its family
        // name is the asset path, such as DEFAULT.TTF for this app's own font or fonts/Wavy.ttf
        // for a font package.
        return ((ShadowLegacyTypeface) Shadow.extract(paint.getTypeface())).getFontDescription().getFamilyName();
    }

    /**
     * Registers a package with the shadow package manager so lookups by name succeed; sourceDir
     * may be null when the test supplies the package's Resources directly.
     */
    void install(String pkg, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.publicSourceDir = sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Installs a package whose asset entries are empty but the last, which holds this app's DEFAULT.TTF. */
    void installWithFont(String pkg, String... assets) throws Exception {
        // The zip goes into the cache directory and is installed with that path as its source, so
        // createPackageContext can open its assets.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
             InputStream font = app.getAssets().open("DEFAULT.TTF")) {
            // Each putNextEntry closes the previous entry, so every entry but the last stays empty
            // and transferTo writes the font bytes into the last one named.
            for (String asset : assets) {
                zip.putNextEntry(new ZipEntry("assets/" + asset));
            }
            font.transferTo(zip);
        }
        install(pkg, apk.getPath());
        // The package's own Resources are registered so that code asking the package manager for
        // them reads this zip's assets.
        ShadowPackageManager.resources.put(pkg, app.createPackageContext(pkg, 0).getResources());
    }

    /**
     * With no theme applied, the keys are drawn in white with the app's DEFAULT.TTF, and pressing
     * q shows a popup with its label until the key is released, at which point q is committed.
     */
    @Test
    public void defaultThemeDrawsTheKeysAndAPressedKeyShowsItsPopup() {
        KeyboardHarness h = new KeyboardHarness();
        Paint[] paint = new Paint[1];
        List<String> labels = drawLabels(h, paint);
        assertTrue(labels.toString(), labels.containsAll(List.of("q", "w", "e", "r", "t", "y")));
        assertEquals(0xFFFFFFFF, paint[0].getColor()); // special_key_text_color
        assertEquals("DEFAULT.TTF", fontOf(paint[0]));

        WavyKeyboardView view = h.find(R.id.keyboard);
        Keyboard.Key q = KeyboardTypingTest.key(h, 'q');
        long now = SystemClock.uptimeMillis();
        // The press lands at the centre of q, computed from its key bounds, so the view's hit test
        // finds q and not a neighbour.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));
        drawLabels(h, paint);
        assertTrue(view.popup.isShowing());
        assertEquals("q", ((TextView) view.popup.getContentView().findViewById(R.id.popup_text)).getText().toString());
        // The release carries the same down time with an event time 50 ms later; the popup is only
        // checked hidden after the idle that follows.
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));
        KeyboardHarness.idle();
        drawLabels(h, paint);
        assertFalse(view.popup.isShowing());
        assertEquals("q", h.text());
    }

    /**
     * Applying a theme package through the set-theme broadcast redraws the labels in the theme's
     * text colour and shows its three image frames in the animation view, which advance on the
     * main looper and wrap back to the first.
     */
    @Test
    public void anAppliedAnimatedThemeRedrawsTheKeysAndPlaysItsFrames() {
        KeyboardHarness h = new KeyboardHarness();
        // A theme package: this app's resources, with the theme's own flags, strings, text colour
        // and frames frame00..frame02.
        final Resources own = app.getResources();
        // The theme's Resources share this app's assets, so any name not overridden resolves to
        // the app's own resource.
        Resources theme = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                switch (name) {
                    // The ids 1 and 2 are not real resources; they only mean something through the
                    // getString override below, which answers them with the name frame and the
                    // type IMAGE.
                    case "animation_name": return 1;
                    case "animation_type": return 2;
                    // The text colour resolves to popup_sp_text_color, so the colour asserted
                    // after applying is that resource's value.
                    case "special_key_text_color": return R.color.popup_sp_text_color;
                    case "frame00": return R.drawable.special_key;
                    case "frame01": return R.drawable.special_key_pressed;
                    case "frame02": return R.drawable.popup_sp;
                    default: return own.getIdentifier(name, type, app.getPackageName());
                }
            }

            @Override
            public boolean getBoolean(int id) {
                // Only is_dynamic_theme is forced true; every other flag keeps the app's own
                // value.
                return id == R.bool.is_dynamic_theme || super.getBoolean(id);
            }

            @Override
            public String getString(int id) {
                return id == 1 ? "frame" : id == 2 ? "IMAGE" : super.getString(id);
            }
        };
        // No source dir is needed, because the package manager only has to know the package; its
        // resources come from the map entry below.
        install("com.example.wavytheme", null);
        ShadowPackageManager.resources.put("com.example.wavytheme", theme);

        // What the theme screen sends when that theme is tapped.
        Intent apply = new Intent(AppConfig.actionSetTheme);
        apply.putExtra(AppConfig.extraPackageName, "com.example.wavytheme");
        apply.putExtra("APPLY", true);
        apply.putExtra(Intent.EXTRA_TEXT, "com.example.wavytheme");
        app.sendBroadcast(apply);
        // Idling delivers the broadcast and runs what its handling posts, before the view is drawn
        // again.
        KeyboardHarness.idle();

        Paint[] paint = new Paint[1];
        drawLabels(h, paint);
        assertEquals(0xFFFFEB3B, paint[0].getColor());
        RelativeLayout animation = h.find(R.id.animView);
        assertEquals(View.VISIBLE, animation.getVisibility());
        AnimationView frames = (AnimationView) animation.getChildAt(0);
        // There are three frames, one for each of frame00 to frame02 that the theme answers.
        assertEquals(3, frames.renderer.getFrameCount());
        assertEquals(View.VISIBLE, frames.getVisibility());
        // After 170 ms of main-looper time index 2 shows; 80 ms later playback is back at index 0,
        // so the frames loop rather than stop on the last.
        ShadowLooper.idleMainLooper(170, TimeUnit.MILLISECONDS);
        assertEquals(2, frames.getCurrentFrame());
        ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
        assertEquals(0, frames.getCurrentFrame());
    }

    /**
     * Applying a theme whose package carries its own DEFAULT.TTF records that package as the font
     * package, even though another asset entry comes before the font in its zip.
     */
    @Test
    public void anAppliedThemeWithItsOwnDefaultFontKeepsIt() throws Exception {
        // A theme package whose assets list another entry before its DEFAULT.TTF.
        installWithFont("com.example.fonttheme", "A.txt", "DEFAULT.TTF");
        app.sendBroadcast(new Intent(AppConfig.actionSetTheme).putExtra("APPLY", true)
                .putExtra(AppConfig.extraPackageName, "com.example.fonttheme")
                .putExtra(Intent.EXTRA_TEXT, "com.example.fonttheme"));
        KeyboardHarness.idle();
        assertEquals("com.example.fonttheme", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(ThemeKeys.fontPackageKey, null));
    }

    /**
     * A video background whose view is paused stops its player and starts it again when the view
     * resumes.
     */
    @Test
    public void aVideoBackgroundPausedWithItsViewPlaysAgainOnResume() throws Exception {
        // The media player shadow needs info registered for a data source before it can prepare
        // it: here a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip.mp4");
        VideoSurfaceView video = new VideoSurfaceView(100, 100, app, player, null);
        video.renderer.setMediaPlayer(player);
        video.renderer.onSurfaceCreated(null, null); // as the GL thread does
        // Idling runs what the surface callback posted to the main looper, after which the player
        // is expected to be playing.
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        video.onPause();
        assertFalse(player.isPlaying());
        video.onResume(); // the GL thread runs the resume task
        // The resume task runs on the GL thread, not the main looper, so the test polls in real
        // time for up to 500 × 10 ms, about five seconds.
        for (int i = 0; i < 500 && !player.isPlaying(); i++) Thread.sleep(10);
        assertTrue(player.isPlaying());
    }

    /**
     * By default a key vibrates for 6 ms and plays no sound. Once the settings screen turns sound
     * on and vibration off and the keyboard is bound again, each of the next two keys plays the
     * default key sound and neither vibrates.
     */
    @Test
    public void keySoundAndVibrationFollowTheSettings() {
        KeyboardHarness h = new KeyboardHarness();
        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
        h.key('a');
        assertEquals(6, shadowOf(vibrator).getMilliseconds());
        assertFalse(shadowOf(h.ime.soundPool).wasResourcePlayed(R.raw.default_key));
        // The isCancelled assertion at the end starts from this cancel.
        vibrator.cancel();

        WavySettingsActivity settings = Robolectric.buildActivity(WavySettingsActivity.class).setup().get();
        settings.findViewById(R.id.checkBox1).performClick(); // sound on
        settings.findViewById(R.id.checkBox2).performClick(); // vibration off
        // Rebinding comes after both clicks, so the keys below run with sound on and vibration
        // off.
        h.bind();
        h.key('b');
        h.key(' ');
        assertTrue(shadowOf(vibrator).isCancelled()); // no vibration since
        assertEquals(2, shadowOf(h.ime.soundPool).getResourcePlaybacks(R.raw.default_key).size());
    }

    /**
     * A font listed on the font screen, once tapped, becomes the typeface of the keyboard's drawn
     * labels.
     */
    @Test
    public void theFontChosenOnTheFontScreenDrawsTheKeyLabels() throws Exception {
        // A launchable package with a font in its assets, as a previous scan of the font screen
        // listed it.
        installWithFont("com.example.fonts", "fonts/Wavy.ttf");
        // The list is stored as a size plus numbered entries; entry 0 joins the package, the asset
        // path and a file name with colons.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("FontsBroadcasted", true).putInt("SYS_FONTS_size", 1)
                .putString("SYS_FONTS_0", "com.example.fonts:fonts/Wavy.ttf:Wavy.ttf").commit();

        KeyboardHarness h = new KeyboardHarness();
        WavyChangeFontActivity screen = Robolectric.buildActivity(WavyChangeFontActivity.class).setup().get();
        ListView list = screen.fontList;
        // The click target is rel_font inside the adapter's view for position 0, built on its own
        // rather than through the list's layout.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rel_font).performClick();
        KeyboardHarness.idle();

        Paint[] paint = new Paint[1];
        // The font is read from the last label drawn, so at least one label must have been drawn.
        assertFalse(drawLabels(h, paint).isEmpty());
        assertEquals("fonts/Wavy.ttf", fontOf(paint[0]));
    }
}
