/*
 * Robolectric tests drive the keyboard's sticker and GIF panels and the online store activity
 * against a local ContentServer that serves a temporary folder. setUp clears AppConfig's static
 * caches, runs the splash and the first-run setup, and waits for the firstrun preference to turn
 * false. It then starts a fresh server, and tearDown stops it and writes back the two ServerConfig
 * URLs. Tests fill the served folder with pack(), reach the store through the panel's Store button
 * with openStore(), and block on waitFor() while background downloads finish.
 */
package com.zenvero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.FirstRunSetupTask;
import com.dalvitra.fancykeyboard.KeyboardHarness;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavySplashActivity;
import com.norrolin.ContentServer;
import com.norrolin.DownloadItem;
import com.norrolin.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private KeyboardHarness kb;
    private ContentServer server;
    private File content;
    /**
     * Initialisers run when JUnit builds the instance, before setUp, so these keep the URLs from
     * before the test; tearDown writes both back.
     */
    private final String serviceUrl = ServerConfig.serviceUrl;
    private final String adminBaseUrl = ServerConfig.adminBaseUrl;

    @Before
    public void setUp() throws Exception {
        // These caches are static and can outlive one test, so they are emptied before the splash
        // and setup run again.
        AppConfig.stickerFolderCache = null;
        AppConfig.gifFolderCache = null;
        AppConfig.stickerCache.clear();
        AppConfig.gifCache.clear();
        app = RuntimeEnvironment.getApplication();
        // The splash saves the token and the storage paths; the intro then runs first-run setup.
        Robolectric.buildActivity(WavySplashActivity.class).setup();
        // The task runs on the thread pool, so its end is polled through the firstrun preference;
        // a missing key reads as true, meaning not done yet.
        new FirstRunSetupTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> !prefs().getBoolean("firstrun", true));
        kb = new KeyboardHarness();
        // Each test gets a new empty folder behind a new server, so packs written in one test
        // never show in another.
        content = tmp.newFolder();
        server = new ContentServer(content);
        ContentServer.pointAt(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.serviceUrl = serviceUrl;
        ServerConfig.adminBaseUrl = adminBaseUrl;
    }

    @Test
    public void storeListsNewPacksAndDownloadsTappedOne() throws Exception {
        for (String pack : new String[]{"hearts", "stars", "moons"}) {
            pack("Sticker", pack, ".png");
        }
        OnlineStickerActivity store = openStore(-13);
        assertEquals("Sticker Store", ((TextView) store.findViewById(R.id.textHeader)).getText().toString());
        GridView grid = store.findViewById(R.id.gvonlinestk);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // hearts is stored already, so only stars and moons are offered
        assertEquals(2, grid.getAdapter().getCount());
        String url = ((DownloadItem) grid.getAdapter().getItem(1)).thumbUrl;
        assertTrue(url, url.endsWith("/StickerThumb/stars.png"));

        // With a null view, position 1 and id 1 pick the stars item, and the grid's item listener
        // starts its download.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // The archive held stars/ and stars/1.png, so extraction under stickersPath gives this
        // file, and the zip itself is removed.
        assertTrue(new File(AppConfig.stickersPath + "/stars/1.png").isFile());
        assertFalse(new File(AppConfig.stickersPath + "/stars.zip").exists());
        assertTrue(prefs().getString("stknm", "").contains("\"stars\""));

        // the keyboard's sticker panel now has the new pack's tab
        kb.key(-13);
        kb.key(-13);
        assertEquals(3, tabs(panel(R.id.stickerLayout)).getChildCount());
    }

    @Test
    public void stickerTapSharesImageToAppInFront() throws Exception {
        kb.key(-13);
        ViewGroup panel = panel(R.id.stickerLayout);
        assertEquals(2, tabs(panel).getChildCount());
        GridView grid = KeyboardHarness.find(panel, GridView.class);
        assertEquals(3, grid.getAdapter().getCount());
        // This entry makes com.whatsapp the app used last, 10 ms ago, and the share below must
        // target it.
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.whatsapp").setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 10)
                .setLastTimeUsed(now - 10).build());
        // Item 1 of the first tab is hearts/2.png, as the byte check below confirms; clicking its
        // view builds the share.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // Reading the content: Uri back through the resolver must give the file's exact bytes.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(AppConfig.stickersPath + "/hearts/2.png").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void gifPanelTapSharesAndStoreControlOpensGifStore() throws Exception {
        kb.key(-14);
        ViewGroup panel = panel(R.id.gifLayout);
        assertEquals(2, tabs(panel).getChildCount());
        tabs(panel).getChildAt(1).performClick();
        GridView grid = KeyboardHarness.find(panel, GridView.class);
        assertTrue(grid.getAdapter().getItem(0).toString().endsWith("/flash/1.gif"));
        // no usage stats: the share is left to the system to target
        grid.getAdapter().getView(0, null, grid).performClick();
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());

        pack("Gif", "blink", ".gif");
        pack("Gif", "sparks", ".gif");
        OnlineStickerActivity store = openStore(-14);
        assertEquals("Gif Store", ((TextView) store.findViewById(R.id.textHeader)).getText().toString());
        GridView storeGrid = store.findViewById(R.id.gvonlinestk);
        waitFor(() -> storeGrid.getAdapter().getCount() > 0);
        // Two packs are on the server but only one is offered: blink counts as stored, and sparks
        // sits at position 0.
        assertEquals(1, storeGrid.getAdapter().getCount());
        assertTrue(((DownloadItem) storeGrid.getAdapter().getItem(0)).zipUrl.endsWith("/Gif/sparks.zip"));

        // the first download with no GIF names saved yet starts the list
        prefs().edit().remove("gifnm").commit();
        storeGrid.performItemClick(null, 0, 0);
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // With gifnm removed, the saved list is exactly the new name as a JSON array.
        assertEquals("[\"sparks\"]", prefs().getString("gifnm", ""));
    }

    @Test
    public void failedDownloadClosesItsDialogAndInstallsNothing() throws Exception {
        pack("Sticker", "stars", ".png");
        OnlineStickerActivity store = openStore(-13);
        GridView grid = store.findViewById(R.id.gvonlinestk);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // The thumbnail is deleted only after the grid has loaded, so the listing succeeds and the
        // later tap meets a server missing that file while the archive is still present.
        new File(content, "StickerThumb/stars.png").delete();
        grid.performItemClick(null, 0, 0);
        // progressDialog is read straight from the activity; once it closes, no toast and no stars
        // folder mean nothing was installed.
        waitFor(() -> !store.progressDialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConfig.stickersPath + "/stars").exists());
    }

    @Test
    public void storeOfflineSaysSoAndWithoutTokenCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        OnlineStickerActivity store = openStore(-13);
        assertEquals("Please Connect to Internet", ((TextView) store.findViewById(R.id.textView1)).getText().toString());

        prefs().edit().remove("tokenid").commit();
        kb.key(-13);
        assertTrue(openStore(-13).isFinishing());
    }

    /** Opens the panel with the key code and presses its Store button, as the user does. */
    private OnlineStickerActivity openStore(int code) {
        // mediaPanelOpen set means a panel already shows, so a second call in one test skips the
        // key and reuses that panel.
        if (!kb.ime.mediaPanelOpen) {
            kb.key(code);
        }
        ViewGroup panel = panel(code == -13 ? R.id.stickerLayout : R.id.gifLayout);
        KeyboardHarness.find(panel, Button.class).performClick();
        // The shadow application only records startActivity, so the activity is built here from
        // that intent and taken through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlineStickerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnlineStickerActivity.class, intent).setup().get();
    }

    private ViewGroup panel(int id) {
        // InputMethodService.getWindow() returns the keyboard's Dialog; its Window's decor view
        // holds the panels.
        return kb.ime.getWindow().getWindow().getDecorView().findViewById(id);
    }

    private ViewGroup tabs(ViewGroup panel) {
        return (ViewGroup) KeyboardHarness.find(panel, HorizontalScrollView.class).getChildAt(0);
    }

    /** A pack as the server keeps it: its thumbnail, and its archive with the folder entry. */
    private void pack(String folder, String name, String ext) throws Exception {
        // Example: pack("Sticker", "stars", ".png") writes StickerThumb/stars.png and
        // Sticker/stars.zip holding stars/ and stars/1.png.
        File thumbs = new File(content, folder + "Thumb");
        File packs = new File(content, folder);
        thumbs.mkdirs();
        packs.mkdirs();
        // Every pack reuses the hearts asset; the relative path resolves against the working
        // directory, so tests must run from the module folder.
        byte[] image = Files.readAllBytes(new File("src/main/assets/stickersthumb/hearts.png").toPath());
        Files.write(new File(thumbs, name + ext).toPath(), image);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packs, name + ".zip")))) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.putNextEntry(new ZipEntry(name + "/1" + ext));
            // putNextEntry already closed the folder entry; closing the stream writes the
            // archive's central directory.
            zip.write(image);
            zip.closeEntry();
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Checks first, so a condition that is already true returns at once. Otherwise each round runs
     * the main looper's queued tasks, where background work posts its results, then sleeps 10 ms,
     * and the loop fails after 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
