/*
 * Screen that lists remote sticker or GIF packs for the category in AppConfig, downloads a tapped
 * pack and installs it. onCreate reads the saved token and picks the category's folders, URLs and
 * preference key. LoadListTask then fills the grid from ThemeDownloader. A tap starts
 * DownloadTask, which saves the thumbnail and records the pack name in preferences. It then
 * downloads the pack zip with progress, unpacks it and deletes it. On success, InstallTask caches
 * the pack folder and may show an interstitial. The downloadDone flag tells onAdClosed whether an
 * ad followed a download or should lead back to WavyThemeActivity.
 */
package com.zenvero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.AdManager;
import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.ConnectivityChecker;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyThemeActivity;
import com.google.gson.Gson;
import com.norrolin.DownloadItem;
import com.norrolin.ServerConfig;
import com.norrolin.ThemeDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("NewApi")
public class OnlineStickerActivity extends Activity implements
        AdManager.AdClosedListener {
    /**
     * Built over the initial empty list and later given the loaded list through setItems.
     */
    StickerAdapter stickerAdapter;
    GridView stickerGrid;
    TextView statusText, headerText;
    ArrayList<DownloadItem> stickers;
    ProgressDialog progressDialog;
    String tokenId;
    /**
     * Set by DownloadTask to the saved thumbnail; InstallTask takes the pack name from its file
     * name.
     */
    File downloadedFile;
    boolean downloadDone = false;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageButton backButton;
    /**
     * Set in onCreate from the category; all three stay null for any category other than "sticker"
     * or "gif".
     */
    String thumbFolder, zipFolder, prefsKey;

    /**
     * folder is a directory prefix ending in a separator, and fileName is the archive inside it.
     * Any IOException returns false.
     */
    private boolean unzip(String folder, String fileName) {
        try {
            FileInputStream fileInputStream = new FileInputStream(folder
                    + fileName);
            ZipInputStream zipInputStream = new ZipInputStream(
                    new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];
            // Every entry is checked against the canonical form of folder, so "." or ".." segments
            // cannot move the target.
            String targetDir = new File(folder).getCanonicalPath();
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // skip entries that would land outside the target folder
                if (!new File(folder + entryName).getCanonicalPath()
                        .startsWith(targetDir + File.separator)) {
                    continue;
                }
                // Directory entries are only created; file entries below are written into folder +
                // entryName with a 1 KiB buffer.
                if (zipEntry.isDirectory()) {
                    File entryDir = new File(folder + entryName);
                    entryDir.mkdirs();
                    continue;
                }

                FileOutputStream fileoutputstream = new FileOutputStream(
                        folder + entryName);

                int count;
                while ((count = zipInputStream.read(buffer)) != -1)
                    fileoutputstream.write(buffer, 0, count);

                fileoutputstream.close();
                // Finishes the current entry before getNextEntry moves to the next one.
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever there is any active network info, without checking whether it is
        // connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
            return true;
        return false;
    }

    public class InstallTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            String packName = "";
            String category = "";
            // The pack name is the downloaded file's name without its last extension; for example,
            // "hearts.png" gives "hearts".
            if (AppConfig.defaultCategory.equals("sticker")) {
                packName = downloadedFile.getName()
                        .substring(
                                0,
                                downloadedFile.getName().lastIndexOf(
                                        ".")).trim();
                category = "sticker";
            } else if (AppConfig.defaultCategory.equals("gif")) {
                packName = downloadedFile.getName()
                        .substring(
                                0,
                                downloadedFile.getName().lastIndexOf(
                                        ".")).trim();
                category = "gif";
            } else {
                // Any other category installs nothing.
                return null;
            }

            AppConfig.cacheFolder(packName, category);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Failures while dismissing the dialog or showing the toast are ignored, so the ad
                // step below still runs.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            try {
                Toast.makeText(getApplicationContext(), "Download Completed",
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }

            // onAdClosed reads this flag. When it is true, the ad followed a download, so the
            // screen stays open and the flag is reset. It is set only when an ad is shown.
            downloadDone = AdManager
                    .showInterstitialIfReady(OnlineStickerActivity.this);
            super.onPostExecute(result);
        }
    }

    public ArrayList<DownloadItem> loadStickers() {
        // Runs on the LoadListTask background thread.
        return new ThemeDownloader().listRemoteDownloads(
                OnlineStickerActivity.this, tokenId, zipFolder, thumbFolder);
    }

    @Override
    public void onAdClosed() {
        // Any ad close that was not marked by downloadDone returns to WavyThemeActivity and closes
        // this screen.
        if (!downloadDone) {
            Intent i = new Intent(OnlineStickerActivity.this,
                    WavyThemeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else
            downloadDone = false;
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, navigation waits for onAdClosed; otherwise the screen
        // goes straight back to WavyThemeActivity.
        if (!AdManager
                .showInterstitialIfReady(OnlineStickerActivity.this)) {
            Intent i = new Intent(OnlineStickerActivity.this,
                    WavyThemeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            super.onBackPressed();
        }
    }

    public class LoadListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the stickers field with the fetched list; the adapter only sees it once
            // onPostExecute passes it to setItems.
            stickers = loadStickers();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The status text was shown in onPreExecute as a loading message and is hidden whether
            // or not any items came back.
            statusText.setVisibility(View.GONE);
            if (stickers.size() > 0 && stickers != null) {
                stickerAdapter.setItems(stickers);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            statusText.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wavy_activity_online_sticker);

        // The screen stays on and runs fullscreen while packs load and download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        downloadDone = false;

        prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AdManager
                .showBannerAd(
                        this,
                        findViewById(R.id.bottom));

        AdManager.showInterstitialAd(getApplicationContext(), this);

        // An empty token means there is no saved token.
        tokenId = prefs.getString("tokenid", "");

        if (tokenId.equals("")) {
            // finish only schedules the close; the rest of onCreate still runs.
            finish();
        }

        backButton = findViewById(R.id.button1_online);

        stickerGrid = findViewById(R.id.gvonlinestk);
        statusText = findViewById(R.id.textView1);
        headerText = findViewById(R.id.textHeader);

        // The category selects the store: its title, its preference key, and the thumbnail and pack
        // URLs. Any other value leaves these unset.
        if (AppConfig.defaultCategory.equals("sticker")) {
            headerText.setText("Sticker Store");
            prefsKey = "stknm";
            thumbFolder = ServerConfig.stickerThumbFolder;
            zipFolder = ServerConfig.stickerFolder;
        } else if (AppConfig.defaultCategory.equals("gif")) {
            headerText.setText("Gif Store");
            prefsKey = "gifnm";
            thumbFolder = ServerConfig.gifThumbFolder;
            zipFolder = ServerConfig.gifFolder;
        }

        stickers = new ArrayList<DownloadItem>();

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickers);

        stickerGrid.setAdapter(stickerAdapter);

        // Without a network, only the message is shown and no list is requested.
        if (!ConnectivityChecker.getInstance(getApplicationContext()).isNetworkConnected(getApplicationContext())) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Please Connect to Internet");
        } else {
            // From Honeycomb on, the thread pool lets the list load run without queuing behind
            // other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new LoadListTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LoadListTask().execute();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                DownloadItem sticker = (DownloadItem) parent
                        .getItemAtPosition(position);
                // The check passes whenever an active network is reported.
                if (isOnline()) {
                    // thumbUrl is fetched as the thumbnail and zipUrl as the zip.
                    new DownloadTask(sticker.thumbUrl, sticker.zipUrl,
                            position).execute();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Connection Found", 2)
                            .show();
                }

            }
        });
    }

    public class DownloadTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Grid position of the tapped item, marked downloaded on success.
         */
        int position;
        String zipUrl;
        /**
         * Set by onCancelled; it stops the unpack step and the success path.
         */
        boolean cancelled = false;
        String imageUrl;
        String stickerName;
        /**
         * Chosen from the category; both stay null for any other category.
         */
        String zipDir, imageDir;
        File zipFile;

        public DownloadTask(String imageUrl, String zipUrl, int pos) {
            this.position = pos;
            this.imageUrl = imageUrl;
            this.zipUrl = zipUrl;

            if (AppConfig.defaultCategory.equals("sticker")) {
                zipDir = AppConfig.stickersPath;
                imageDir = AppConfig.stickersThumbPath;
            } else if (AppConfig.defaultCategory.equals("gif")) {
                zipDir = AppConfig.gifPath;
                imageDir = AppConfig.gifThumbPath;
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                // Download the thumbnail image
                URL url = new URL(imageUrl);
                // The File is built from the URL only to take its last path segment; a URL ending
                // in "/hearts.png" gives the name "hearts.png" and the pack name "hearts".
                File thumbFile = new File(imageUrl);
                File thumbDir = new File(imageDir);
                if (!thumbDir.exists())
                    thumbDir.mkdirs();

                // Add Sticker Name to Preference
                Gson gson = new Gson();
                stickerName = thumbFile.getName().substring(0,
                        thumbFile.getName().indexOf("."));
                // The stored value is a JSON string array of pack names; for example, ["a"]
                // becomes ["a","hearts"]. The name is written before any download starts, and
                // commit writes it synchronously.
                String existingList = prefs.getString(prefsKey, "[]");
                List<String> list = new ArrayList<String>(Arrays.asList(gson
                        .fromJson(existingList, String[].class)));

                list.add(stickerName);
                String namesJson = gson.toJson(list.toArray(new String[0]));
                prefs.edit().putString(prefsKey, namesJson).commit();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new BufferedOutputStream(
                        new FileOutputStream(thumbDir + "/" + thumbFile.getName()));
                int data;
                // The thumbnail is copied one byte at a time through the buffered streams.
                while ((data = input.read()) != -1) {
                    output.write(data);
                }
                input.close();
                output.close();
                // Points at the saved thumbnail; InstallTask and onCancelled use it.
                downloadedFile = new File(thumbDir + "/" + thumbFile.getName());

                // Start Downloading Zip File
                String fileNameWthoutext = zipUrl.substring(0,
                        zipUrl.lastIndexOf('.'));
                URL downloadUrl = new URL(zipUrl);
                // This connection is used only to read the content length, which is -1 when
                // unknown; the body is read through a new stream on the same URL.
                URLConnection urlConnection = downloadUrl.openConnection();
                urlConnection.connect();
                int lenghtOfFile = urlConnection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                input = new BufferedInputStream(downloadUrl.openStream());

                File dir = new File(zipDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String zipBaseName = new File(fileNameWthoutext)
                        .getName();
                // The zip is saved under zipDir as the URL's base name plus ".zip"; for example, a
                // URL ending in "/hearts.zip" gives "hearts.zip".
                zipFile = new File(dir, zipBaseName + ".zip");

                output = new FileOutputStream(zipFile);
                long total = 0;
                byte buffer[] = new byte[1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    total += count;
                    // publishing the progress....
                    int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;

                    // Progress travels as a string and is parsed back in onProgressUpdate on the
                    // UI thread.
                    this.publishProgress("" + progress);

                    output.write(buffer, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                if (!cancelled) {
                    File f = new File(fileNameWthoutext);

                    // The zip is unpacked into the same folder it was saved in, and it is deleted
                    // whether or not unpacking succeeded.
                    boolean unzipped = unzip(zipDir + "/", f.getName() + ".zip");

                    zipFile.delete(); // deleting the zip file after unpacking
                    if (!unzipped)
                        return false;
                }
            } catch (Exception e) {
                // Any failure in either download or in unpacking yields false.
                return false;
            }
            return true;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Moves the dialog's bar within the 0..100 range set in onPreExecute.
            progressDialog
                    .setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onCancelled() {
            try {
                // Deletes the saved thumbnail and any partial zip, then marks the task cancelled
                // for doInBackground and onPostExecute.
                if (downloadedFile != null && downloadedFile.exists()) {
                    downloadedFile.delete();
                }
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
            }
            cancelled = true;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!cancelled && result) {
                    // On success, the dialog stays open until InstallTask dismisses it after
                    // installing.
                    stickerAdapter.markDownloaded(position);
                    new InstallTask().execute();
                } else {
                    // A failed download has nothing to install; only the dialog is closed.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            cancelled = false;
            progressDialog = new ProgressDialog(
                    OnlineStickerActivity.this,
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Downloading file..");
            progressDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user, so it stays up until the download ends.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
