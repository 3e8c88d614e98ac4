/*
 * Runs the "more themes" gallery against a local ContentServer that serves a temporary folder of
 * PNG images, each named by a theme's package id. setUp saves a token, writes three images into
 * the online and recommended folders, marks one package as installed, starts the server and points
 * ServerConfig at it. tearDown stops the server and restores the two URLs saved when the test
 * object was built. The gallery is opened the way the app opens it, from the theme screen's
 * button, and loads run off the main thread. For that reason the checks poll with await, which
 * idles the main looper between tries.
 */
package com.ralrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyThemeActivity;
import com.norrolin.ContentServer;
import com.norrolin.ServerConfig;
import com.norrolin.ThemeDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MoreThemesTest {
    @Rule
    public TemporaryFolder content = new TemporaryFolder();
    Application app;
    ContentServer server;
    /**
     * Captured before setUp repoints ServerConfig, so tearDown can put the real values back.
     */
    String serviceUrl = ServerConfig.serviceUrl, adminBaseUrl = ServerConfig.adminBaseUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stores the token "t1", the same value later passed straight to listRemoteNames.
        app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit().putString("tokenid", "t1").commit();
        // The server's files are theme images named by the theme's package id.
        image(ServerConfig.onlineThemesFolder, "com.example.ocean.png");
        image(ServerConfig.onlineThemesFolder, "com.example.installed.png");
        image(ServerConfig.recommendedFolder, "com.example.sunset.png");
        // This package's image is on the server, but because the package is installed the online
        // tab is expected to show only "Ocean".
        shadowOf(app.getPackageManager()).addPackage("com.example.installed");
        server = new ContentServer(content.getRoot());
        // Points the client config at the freshly started server, so the gallery's requests go to
        // this folder.
        ContentServer.pointAt(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
        ServerConfig.serviceUrl = serviceUrl;
        ServerConfig.adminBaseUrl = adminBaseUrl;
    }

    void image(String folder, String name) throws Exception {
        File dir = new File(content.getRoot(), folder);
        dir.mkdirs();
        // A blank 8 by 8 RGB image is enough: the tests only need a decodable PNG under the right
        // name.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    /** Opens the gallery from the theme screen's "more themes" button. */
    WavyRalroRexActivity openGallery() {
        // The gallery is built from the intent the button actually started, so any extras the
        // theme screen adds reach it.
        WavyThemeActivity themes = Robolectric.buildActivity(WavyThemeActivity.class).setup().get();
        themes.findViewById(R.id.ivmoretheme).performClick();
        Intent intent = shadowOf(themes).getNextStartedActivity();
        return (WavyRalroRexActivity) Robolectric.buildActivity(WavyRalroRexActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about ten seconds), idling the main looper each pass so
     * that results posted from worker threads are applied. The final assert fails the test if the
     * condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static String title(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.themeName)).getText().toString();
    }

    @Test
    public void tabsListServerThemesNotInstalledWithImages() throws Exception {
        WavyRalroRexActivity gallery = openGallery();
        GridView online = gallery.onlineFragment.gridView;
        GridView recommended = gallery.recommendedFragment.gridView;
        await(() -> online.getVisibility() == View.VISIBLE && recommended.getVisibility() == View.VISIBLE);
        await(() -> online.getChildCount() == 1);
        assertEquals(1, online.getAdapter().getCount());
        // The title is derived from the image's package id, so "com.example.ocean.png" shows as
        // "Ocean".
        assertEquals("Ocean", title(online, 0));
        ImageView image = online.getChildAt(0).findViewById(R.id.item);
        // Waits until the cell's image has been decoded into a bitmap drawable.
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        // The tab strip's first child holds the tab views, and index 1 is "Recommended".
        ViewGroup tabs = (ViewGroup) gallery.tabs.getChildAt(0);
        assertEquals("Recommended", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        await(() -> recommended.getChildCount() == 1);
        assertEquals(1, recommended.getAdapter().getCount());
        assertEquals("Sunset", title(recommended, 0));

        // The install button is expected to open the store page for that theme's package id.
        recommended.getChildAt(0).findViewById(R.id.ibinstall).performClick();
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.sunset", store.getDataString());

        // a tab whose fragment detached before its load ran passes no activity
        assertTrue(new ThemeDownloader().listRemoteNames(null, "t1", ServerConfig.onlineThemesFolder).isEmpty());
    }

    @Test
    public void offlineTabsAskForInternet() {
        // A null active network makes the device look offline before the gallery opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WavyRalroRexActivity gallery = openGallery();
        // Both tabs must show the connect message and keep it visible.
        for (View page : new View[]{gallery.onlineFragment.getView(), gallery.recommendedFragment.getView()}) {
            TextView waiting = page.findViewById(R.id.pleasewait);
            assertEquals("Please Connect To Internet!", waiting.getText().toString());
            assertEquals(View.VISIBLE, waiting.getVisibility());
        }
    }
}
