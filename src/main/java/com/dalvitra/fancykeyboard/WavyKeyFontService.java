package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans the assets of every launchable app for font files, broadcasts the font-change intent when
 * done, then stops itself. Clients bind through LocalBinder to attach a progress bar, status text
 * and log list.
 */
public class WavyKeyFontService extends Service {
	List<FontItem> fontList = new ArrayList<FontItem>();
	FontItem currentFont;
	Intent changeFontIntent;
	ProgressBar progressBar;
	TextView statusView;
	List<String> fontLog;

	public static String fontAction = "com.dalvitra.fancykeyboard.ACTION_SET_FONT";

	// Scan for fonts present in assets folder of an application package. This
	// method is called recursively for each matching entry in assets

	private boolean scanFonts(String path, String searchAppName) {
		try {
			String[] files;
			AssetManager am = ThemeResources.getPackageAssets(
					getApplicationContext(), searchAppName);

			// extract all contents from path 'path'
			files = am.list(path);
			// Returns false only on an IOException; the recursive call passes that failure upward,
			// so one unreadable folder stops the scan of the whole package.
			if (files.length > 0) {
				for (String file : files) {
					// With an empty path this yields "", otherwise the folder plus "/". For
					// example, path "fonts" and entry "a.ttf" give packageFile "fonts/a.ttf".
					String packagePath = "";

					// assets in root need no folder prefix, assets in other
					// folders get the folder path in front
					if (TextUtils.isEmpty(path))
						packagePath = packagePath + "";
					else
						packagePath = packagePath + path + "/";

					String packageFile = packagePath + file;

					Log.d("FontList", " " + file + "/ " + packagePath + "***");

					// match font files and folders that may hold fonts
					if (file.contains(".ttf") || file.contains(".otf")
							|| file.contains("font") || file.contains("Font")
							|| file.contains(".TTF") || file.contains(".OTF")) {
						// only actual font files are recorded
						if (file.contains(".TTF") || file.contains(".OTF")
								|| file.contains(".ttf") || file.contains(".otf")) {
							// Each matching entry becomes a FontItem of its asset path, owning
							// package and file name. Matching is by substring, so an entry such as
							// "x.ttf.bak" also counts.
							currentFont = new FontItem(packageFile,
									searchAppName, file);
							fontList.add(currentFont);
							if (fontLog != null)
								fontLog.add(searchAppName + ":" + packageFile
										+ ":" + file);
						}

						// Entries whose names contain "font" or a font extension are listed again
						// as folders. For a plain file, list returns an empty array, so the
						// recursion ends at once.
						if (!scanFonts(packagePath + file, searchAppName))
							return false;
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Lets a bound client in the same process reach this service instance directly.
	 */
	class LocalBinder extends Binder {
		public WavyKeyFontService getService() {
			return WavyKeyFontService.this;
		}
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setStatusView(TextView tv) {
		statusView = tv;
	}

	public void setFontLog(List<String> entries) {
		fontLog = entries;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// From API 11, execute runs tasks one after another, so the executor is named to run this
		// scan in parallel with other tasks.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
			new FontScanTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		else
			new FontScanTask().execute();
		// The intent is built after the task is started, but it is read only in onPostExecute on
		// the main thread. That runs after onCreate returns, so it is set by then.
		changeFontIntent = new Intent(getApplicationContext(),
				WavyChangeFontReciever.class);
		changeFontIntent.setAction(fontAction);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	class FontScanTask extends AsyncTask<Void, Void, Void> {
		List<ResolveInfo> apps;
		int appCount;
		int progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only apps with a launcher activity are scanned. A package with several launcher
			// activities appears more than once; scanApps scans it once.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			apps = getPackageManager().queryIntentActivities(mainIntent, 0);
			appCount = apps.size();
		}

		protected Void scanApps(Void... params) {
			Set<String> scanned = new HashSet<String>();
			for (int i = 0; i < appCount; i++) {
				// This app's own package is skipped, and so is a package already scanned.
				if (!apps.get(i).activityInfo.packageName
						.equals(getPackageName())
						&& scanned.add(apps.get(i).activityInfo.packageName))
					scanFonts("", apps.get(i).activityInfo.packageName);
				// Progress runs from 0 up to (appCount-1)*100/appCount and never reaches 100. For
				// example, with 4 apps it reports 0, 25, 50 and 75.
				progress = i * 100 / appCount;
				publishProgress();
			}

			return null;
		}

		/**
		 * Runs on the main thread. It tells the receiver the font list is ready, then stops the
		 * service.
		 */
		protected void onFinished(Void result) {
			super.onPostExecute(result);
			sendBroadcast(changeFontIntent);
			WavyKeyFontService.this.stopSelf();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return scanApps(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onFinished(result);
		}

		/**
		 * The views are optional. They stay null unless a bound client set them.
		 */
		protected void updateProgress(Void... values) {
			if (statusView != null)
				statusView.setText(progress + "%");
			if (progressBar != null) {
				progressBar.setProgress(progress);
				progressBar.invalidate();
			}
		}
	}
}
