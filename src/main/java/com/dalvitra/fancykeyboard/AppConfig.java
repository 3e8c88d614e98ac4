/*
 * Keeps process-wide static state for the keyboard app: key sizes, broadcast action and extra
 * names, sticker and GIF storage paths, and caches that map a folder or category name to file URLs
 * or art ids. Nothing is instance state; every method reads or writes these statics. savePaths
 * must run before loadStickerFolders, loadGifFolders or cacheFolder, because those build file
 * paths from the path fields. cacheFolder also needs both load methods to have run first, since it
 * reads their maps, which are null until then.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.emoji.EmojiArtList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppConfig {

    /**
     * Defaults used until computeLayoutSize replaces them with sizes derived from the screen.
     */
    public static int keyWidth = 200, keyHeight = 200;
    public static int screenDensity;
    public static String actionSetTheme = "com.dalvitra.fancykeyboard.ACTION_SET_THEME";
    public static String extraPackageName = "com.dalvitra.fancykeyboard.PACKAGE_NAME";
    public static String actionUpdateKeys = "com.dalvitra.fancykeyboard.ACTION_UPDATE_KEYS";
    public static String prefsName = "THEME_PREFS";
    public static String stickersPath, stickersThumbPath;
    public static String gifPath, gifThumbPath;
    public static String versionCode = "632";
    public static String defaultCategory = "other";
    public static String[] stickerUrls, gifUrls;

    public static HashMap<String, String[]> stickerCache = new HashMap<>();
    public static HashMap<String, String[]> gifCache = new HashMap<>();
    /**
     * Maps a category name (the asset file name before its first dot) to its art ids; null until
     * loadEmojiArts runs.
     */
    public static HashMap<String, String[]> emojiArtMap;
    /**
     * Each of these two maps is created fresh by loadStickerFolders or loadGifFolders and is null
     * before that.
     */
    public static HashMap<String, String[]> stickerFolderCache;
    public static HashMap<String, String[]> gifFolderCache;

    public static ArrayList<String> messengerPackageList;
    public static String[] languageNames = new String[]{"English", "Hindi", "Arabic", "Russian", "French"};

    public static int dpToPx(Context context, int dp) {
        // Scales by the horizontal physical dpi over 160, so an xdpi of 320 turns 5 dp into 10 px;
        // Math.round rounds halves up.
        float density = context.getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * (density / 160));
    }

    public static String readAssetText(String path, Context context) throws IOException {
        InputStream input;
        input = context.getAssets().open(path);
        // The buffer is sized from available() and filled by a single read; the bytes are decoded
        // with the platform default charset, and an IOException from open reaches the caller.
        int size = input.available();
        byte[] buffer = new byte[size];
        input.read(buffer);
        input.close();
        return new String(buffer);
    }

    public static void loadEmojiArts(Context c) {
        try {
            String artPath = "JsonEmojiArt";
            AssetManager assetManager = c.getAssets();

            // An IOException from this listing or from any file read jumps to the outer catch, so
            // the scan stops and later files are not loaded.
            String artFiles[] = assetManager.list(artPath);

            emojiArtMap = new HashMap<>();
            for (String fileName : artFiles) {
                JSONObject jObject;
                String json = "";

                try {
                    json = readAssetText(artPath + "/" + fileName, c);
                    jObject = new JSONObject(json);
                    // Each file must hold an artInfo array of objects that each carry an artid
                    // string; a JSONException skips only this file.
                    JSONArray array = jObject.getJSONArray("artInfo");
                    String[] jsonArts = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        jsonArts[i] = object.getString("artid");
                    }

                    // The key is the name up to the first dot, so love.json becomes love; a name
                    // with no dot throws StringIndexOutOfBoundsException, which neither catch
                    // handles.
                    String cat_name = fileName.substring(0, fileName.indexOf("."));
                    emojiArtMap.put(cat_name, jsonArts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after every file has been read, and skipped if an IOException ends the
            // scan; the new instance is not kept.
            new EmojiArtList();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void savePaths(Context context, String status, SharedPreferences prefs) {
        // Mounted external storage puts the folders under the storage root; any other state uses
        // the app's internal files dir with the same suffix. Each thumb folder sits inside its
        // main folder, which is why the folder scans skip an entry named thumb.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            stickersPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.Stickers";
            stickersThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.Stickers/thumb";
            gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.ImageGif";
            gifThumbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.ImageGif/thumb";

        } else {
            stickersPath = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.Stickers";
            stickersThumbPath = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.Stickers/thumb";
            gifPath = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.ImageGif";
            gifThumbPath = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.ImageGif/thumb";
        }
        // Persists the four paths under the keys zippath, thumbpath, gifpath and gifthumbpath.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("zippath", stickersPath);
        editor.putString("thumbpath", stickersThumbPath);
        editor.putString("gifpath", gifPath);
        editor.putString("gifthumbpath", gifThumbPath);
        // useApply is static and never reset, so once set it stays true; apply writes in the
        // background, while commit blocks until the write is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            useApply = true;
        }

        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static boolean useApply = false;

    public static void computeLayoutSize(android.support.v7.app.AppCompatActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a display 1080 px wide with an xdpi of 320 gives 540 - 10 = 530 px per key;
        // keyHeight takes the full display height.
        keyWidth = dm.widthPixels / 2;
        keyHeight = dm.heightPixels;
        keyWidth -= AppConfig.dpToPx(activity, 5);
    }

    public static void cacheFolder(String folder, String type) {
        // The thumb folder is never cached, and any type other than sticker is handled as gif.
        if (!folder.equals("thumb")) {
            if (type.equals("sticker")) {
                // Returns early for folders the startup scan already holds, so only new folders
                // are listed. A folder that does not exist makes listFiles return null, and the
                // loop then throws NullPointerException.
                if (stickerFolderCache.containsKey(folder))
                    return;
                String folderPath = stickersPath + "/" + folder;
                File[] files = new File(folderPath).listFiles();
                stickerUrls = new String[files.length];
                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                    stickerUrls[fileIndex] = "file://" + files[fileIndex];
                }
                stickerCache.put(folder, stickerUrls);
            } else {
                if (gifFolderCache.containsKey(folder))
                    return;
                String folderPath = gifPath + "/" + folder;
                File[] files = new File(folderPath).listFiles();
                gifUrls = new String[files.length];
                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                    gifUrls[fileIndex] = "file://" + files[fileIndex];
                }
                gifCache.put(folder, gifUrls);
            }
        }
    }

    public static void loadGifFolders() {
        // Rebuilt from scratch on every call, with one entry for each subfolder of gifPath except
        // thumb.
        gifFolderCache = new HashMap<String, String[]>();
        String rootPath = gifPath;
        try {
            // A missing gifPath, or a plain file among the entries, makes listFiles return null;
            // the resulting NullPointerException is swallowed below, leaving the map with the
            // folders read so far.
            File gifFiles[] = new File(rootPath).listFiles();
            for (int i = 0; i < gifFiles.length; i++) {
                String folder = gifFiles[i].getName();
                if (!folder.equals("thumb")) {
                    if (gifFolderCache.containsKey(folder))
                        continue;
                    String folderPath = rootPath + "/" + folder;
                    File[] files = new File(folderPath).listFiles();
                    gifUrls = new String[files.length];
                    for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                        gifUrls[fileIndex] = "file://" + files[fileIndex];
                    }
                    gifFolderCache.put(folder, gifUrls);

                }
            }
        } catch (Exception e) {
        }
    }

    public static void loadStickerFolders() {
        // Does the same scan as loadGifFolders over stickersPath: errors likewise stop it silently
        // and keep partial results, and stickerUrls is left holding the last folder's array.
        stickerFolderCache = new HashMap<>();
        try {
            File stickerFiles[] = new File(stickersPath).listFiles();
            for (int i = 0; i < stickerFiles.length; i++) {
                String folder = stickerFiles[i].getName();
                if (!folder.equals("thumb")) {
                    if (stickerFolderCache.containsKey(folder))
                        continue;
                    String folderPath = stickersPath + "/" + folder;
                    File[] files = new File(folderPath).listFiles();
                    stickerUrls = new String[files.length];
                    for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                        stickerUrls[fileIndex] = "file://" + files[fileIndex];
                    }
                    stickerFolderCache.put(folder, stickerUrls);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A fixed list of nine package names, copied by the static block below.
     */
    static String[] messengerPackages = new String[]{
            "com.whatsapp",
            "com.facebook.orca",
            "com.snapchat.android",
            "com.google.android.talk",
            "jp.naver.line.android",
            "com.viber.voip",
            "com.skype.raider",
            "com.twitter.android",
            "com.bsb.hike"
    };

    static {
        // Static initializers run in text order, so messengerPackages is already set here; the
        // ArrayList is a separate copy that can change without touching the array.
        messengerPackageList = new ArrayList<>(Arrays.asList(messengerPackages));
    }

    public static int unusedIndex = 0;
    public static int unusedCounter = 0;
    public static String unusedDir;
    public static String selectedStickerPath;
}
