/*
 * Runs the first-launch copy over four asset folders in a fixed order: Stickers, stickersthumb,
 * imagegif, then imagegifthumb. Each is copied into its matching AppConfig path after the target
 * directory is created. Base names are saved from the two thumb listings, not from the main
 * folders. The unzip pass comes last so that it sees the copied files, and onPostExecute then acts
 * on the outcome on the UI thread.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies the bundled sticker and GIF assets into the AppConfig storage folders on a background
 * thread. It also records their base names, unpacks any archives it finds there, and clears the
 * "firstrun" flag when it finishes without an I/O error. AppConfig.savePaths must run first,
 * because the path fields are null until it does.
 */
public class FirstRunSetupTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Reused in turn for each asset folder's listing.
     */
    String[] pendingNames;
    SharedPreferences prefs;
    /**
     * Set only by an IOException in doInBackground and read in onPostExecute.
     */
    boolean failed = false;

    public FirstRunSetupTask(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
    }

    public static void unzip(File archive, File outputDir) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            String canonicalDir = outputDir.getCanonicalPath();
            while ((ze = zipInputStream.getNextEntry()) != null) {
                File file = new File(outputDir, ze.getName());
                String canonicalPath = file.getCanonicalPath();
                // Entries whose canonical path is neither outputDir itself nor inside it are
                // skipped. A name like ../x.png writes nothing, while pack/a.png lands in
                // outputDir/pack/a.png.
                if (!canonicalPath.equals(canonicalDir)
                        && !canonicalPath.startsWith(canonicalDir + File.separator))
                    continue;
                // A directory entry creates itself and a file entry creates its parent; if the
                // directory still does not exist after mkdirs, the whole unzip stops with
                // FileNotFoundException.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    while ((count = zipInputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, count);
                } finally {
                    fileOutputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream and closes neither stream; the try-with-resources
     * in copyAssets does that.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        int count = 0;
        byte[] buffer = new byte[1024];

        while ((count = is.read(buffer)) != -1)
            os.write(buffer, 0, count);
    }

    private void copyAssets(String[] list, String path, String folder) {

        AssetManager manager = context.getAssets();

        // Each file is opened, copied and closed on its own, and an exception is logged before the
        // loop moves on to the next name. The destination directory must already exist, and
        // doInBackground creates it first.
        for (String filename : list) {
            try (InputStream in = manager.open(folder + "/" + filename);
                 OutputStream out = new FileOutputStream(path + "/" + filename)) {

                copyStream(in, out);

                out.flush();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    /**
     * Returns the entry names directly under the asset path; an IOException here reaches
     * doInBackground and sets failed.
     */
    private String[] listAssets(String path) throws IOException {

        AssetManager manager = context.getAssets();

        return manager.list(path);
    }

    @Override
    public Void doInBackground(Void... voids) {

        try {
            pendingNames = listAssets("Stickers");
            File sticker = new File(AppConfig.stickersPath);
            if (!sticker.exists()) {
                sticker.mkdirs();
            }
            copyAssets(pendingNames, AppConfig.stickersPath, "Stickers");
            pendingNames = listAssets("stickersthumb");
            saveStickerNames(pendingNames);
            File stickerthumb = new File(AppConfig.stickersThumbPath);
            if (!stickerthumb.exists()) {
                stickerthumb.mkdirs();
            }
            copyAssets(pendingNames, AppConfig.stickersThumbPath, "stickersthumb");
            pendingNames = listAssets("imagegif");
            File gif = new File(AppConfig.gifPath);
            if (!gif.exists()) {
                gif.mkdirs();
            }
            copyAssets(pendingNames, AppConfig.gifPath, "imagegif");
            pendingNames = listAssets("imagegifthumb");
            saveGifNames(pendingNames);
            File gifthumb = new File(AppConfig.gifThumbPath);
            if (!gifthumb.exists()) {
                gifthumb.mkdirs();
            }
            copyAssets(pendingNames, AppConfig.gifThumbPath, "imagegifthumb");
            unzipDownloads();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        // An IOException in any step skips the steps after it, and onPostExecute then leaves
        // "firstrun" set.
        return null;
    }

    /**
     * Treats every non-directory in the sticker and GIF folders as a zip archive, unpacks it into
     * that same folder, and deletes it only after unzip returns. The thumb subfolders are
     * directories and are skipped. An IOException leaves that archive and any later ones in place.
     */
    public void unzipDownloads() throws IOException {
        File[] stickerFiles = new File(AppConfig.stickersPath).listFiles();
        for (File zipFile : stickerFiles) {
            if (!zipFile.isDirectory()) {
                unzip(zipFile, new File(AppConfig.stickersPath));
                zipFile.delete();
            }
        }
        File[] gifFiles = new File(AppConfig.gifPath).listFiles();
        for (File zipFile : gifFiles) {
            if (!zipFile.isDirectory()) {
                unzip(zipFile, new File(AppConfig.gifPath));
                zipFile.delete();
            }
        }
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // commit writes synchronously on the UI thread; after a failure, the flag keeps its
        // earlier value.
        if (!failed)
            prefs.edit().putBoolean("firstrun", false).commit();
    }

    public void saveStickerNames(String[] stickerNames) {
        String[] baseNames = new String[stickerNames.length];
        for (int i = 0; i < stickerNames.length; i++) {
            // Keeps the text before the first dot, so pack1.png becomes pack1; a name without a
            // dot throws StringIndexOutOfBoundsException. The array is stored as a JSON string
            // under stknm.
            baseNames[i] = stickerNames[i].substring(0, stickerNames[i].indexOf("."));
        }
        String jsonNames = new Gson().toJson(baseNames);
        prefs.edit().putString("stknm", jsonNames).commit();
    }

    public void saveGifNames(String[] gifNames) {
        String[] baseNames = new String[gifNames.length];
        for (int i = 0; i < gifNames.length; i++) {
            // Works like saveStickerNames, storing the result under gifnm.
            baseNames[i] = gifNames[i].substring(0, gifNames[i].indexOf("."));
        }
        String jsonNames = new Gson().toJson(baseNames);
        prefs.edit().putString("gifnm", jsonNames).commit();
    }
}
