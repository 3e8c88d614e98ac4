/*
 * Lists font files for the user to pick from. It combines fonts found in this app's own assets
 * with a list from WavyKeyFontService. Each font is kept twice: as a FontItem for the adapter, and
 * as a "package:path:file" string in fontEntries. On the first run onCreate scans the assets and
 * starts and binds the service, handing it the entry list and progress views. When an
 * actionUpdateFont broadcast arrives, FontReceiver saves fontEntries under "SYS_FONTS", reloads
 * the list from the saved copy and sets "FontsBroadcasted". Later launches load the saved list
 * instead of scanning. Back presses and ad closes both route through the same navigation.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvitra.fancykeyboard.store.ThemeResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to scan fonts & change the current one
 */

public class WavyChangeFontActivity extends Activity implements AdManager.AdClosedListener{

	/**
	 * Walks the asset tree of package pkgName recursively. Names containing .ttf or .otf (lower or
	 * upper case) become fonts, and names containing "font" or "Font" are also descended into. For
	 * example, at the root "fonts" gives filePath "fonts" and is scanned. "fonts/a.ttf" is added
	 * as "pkg:fonts/a.ttf:a.ttf" and then listed too, which yields no entries and returns true. An
	 * IOException returns false up the whole recursion, keeping the fonts added so far.
	 */
	private boolean scanDirectory(String path, String pkgName) {
		try {
			String[] files = ThemeResources.getPackageAssets(this, pkgName)
					.list(path);
			if (files.length > 0) {
				for (String file : files) {
					String prefix;
					// At the root the prefix stays empty, so paths never start with a slash.
					if (TextUtils.isEmpty(path)) {
						prefix = "";
					} else {
						prefix = path + "/";
					}
					String filePath = prefix + file;
					Log.d("FontList", " " + file + "/ " + prefix + "***");
					if (file.contains(".ttf") || file.contains(".otf")
							|| file.contains(".TTF") || file.contains(".OTF")
							|| file.contains("font") || file.contains("Font")) {
						if (file.contains(".ttf") || file.contains(".otf")
								|| file.contains(".TTF")
								|| file.contains(".OTF")) {
							currentFont = new FontItem(filePath, pkgName, file);
							fontItems.add(currentFont);
							// loadSystemFonts splits this on ":" into package, path and file name,
							// in that order.
							fontEntries.add(pkgName + ":" + filePath + ":"
									+ file);
						}
						if (!scanDirectory(filePath, pkgName)) {
							return false;
						}
					}
				}
				return true;
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	WavyKeyFontService fontService;

	ListView fontList;
	FontListAdapter fontAdapter;
	ProgressBar progressBar;
	FontItem currentFont;
	List<FontItem> serviceFonts;
	TextView countView;
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	static String actionUpdateFont = "action_update_font";
	public static boolean finishing;
	private ServiceConnection serviceConnection;
	boolean bound = false;
	private WavyChangeFontReciever receiver = new FontReceiver();
	ImageView backButton;
	Intent serviceIntent;
	View.OnClickListener backListener = new BackClickListener();
	List<String> fontEntries = new ArrayList<String>();
	List<FontItem> fontItems = new ArrayList<FontItem>();
	boolean fromMain = false;

	/**
	 * Rebuilds fonts from the saved "SYS_FONTS" array, skipping null slots and entries whose
	 * package is no longer installed. It appends to fontItems without clearing it, so callers
	 * clear the list first.
	 */
	void loadSystemFonts() {
		progressBar.setProgress(100);
		String[] entries = loadFontList("SYS_FONTS", this);
				String[] fontInfo;
				if (entries.length != 0) {
					for (int i = 0; i < entries.length; i++) {
						if (entries[i] != null) {
							fontInfo = entries[i].split(":");
							if (ThemeResources.isPackageInstalled(fontInfo[0], this)) {
								fontItems.add(new FontItem(fontInfo[1],
										fontInfo[0], fontInfo[2]));

							}
						}
					}
				}
				countView.setText(fontItems.size() + "  Fonts");
			}



	public boolean saveFontList(String[] entries, String key, Context mContext) {
		// Stores the array as a count under key_size plus one string per index, the layout
		// loadFontList reads back.
		editor.putInt(key + "_size", entries.length);
		for (int i = 0; i < entries.length; i++)
			editor.putString(key + "_" + i, entries[i]);
		return editor.commit();
	}
	public String[] loadFontList(String key, Context mContext) {
				// A missing key gives a count of 0 and an empty array. Missing index keys come
				// back as null, and loadSystemFonts skips those.
				int count = prefs.getInt(key + "_size", 0);
				String[] entries = new String[count];
				for (int i = 0; i < count; i++) {
					entries[i] = prefs.getString(key + "_" + i, null);
				}
				return entries;
			}


	@Override
	public void onAdClosed() {
		// finishing is static and reset to false in each onCreate. Unless it is set, closing the
		// ad does the same navigation as a back press.
		if(!finishing)
		{
			if(!fromMain)
			{
				startActivity(new Intent(getApplicationContext(),WavyThemeActivity.class));
			}
			finish();
		}

	}


	public void startFontScan()
	{

		// The asset scan runs synchronously on the UI thread before the service is started, and
		// its result is ignored.
		scanDirectory("", getPackageName());
		startService(serviceIntent);
		// With flags 0 the bind does not create the service, so startService comes first. bound
		// records success, so onDestroy only unbinds a real binding.
		bound = bindService(serviceIntent, serviceConnection, 0);
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is shown, navigation waits for onAdClosed.
		if(!AdManager.showInterstitialIfReady(this))
		{
			if(!fromMain)
			{
				startActivity(new Intent(getApplicationContext(),WavyThemeActivity.class));
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wavy_font_selection_layout);
		finishing = false;
		try{
			fromMain=getIntent().getBooleanExtra("frommain", false);
		}
		catch(Exception e)
		{
			fromMain = false;
		}

		RelativeLayout bottom = findViewById(R.id.bottom);
		AdManager.showBannerAd(getApplicationContext(), bottom);

		AdManager.showInterstitialAd(getApplicationContext(), this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();

		fontList = findViewById(R.id.listview);
		countView = findViewById(R.id.progress);
		progressBar = findViewById(R.id.circle_progress_bar);
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(backListener);
		countView.setText("0");
		// "FontsBroadcasted" is set only by FontReceiver after a scan was saved. Until then no
		// saved list exists, and the scan at the end of onCreate runs instead.
		if (prefs.getBoolean("FontsBroadcasted", false)) {

			loadSystemFonts();
		}
		fontAdapter = new FontListAdapter(this, WavyChangeFontActivity.this,
				R.layout.wavy_item, fontItems);

		fontList.setAdapter(fontAdapter);
		registerReceiver(receiver, new IntentFilter(actionUpdateFont));
		serviceIntent = new Intent(this, WavyKeyFontService.class);
		findViewById(R.id.scan).setOnClickListener(new ScanClickListener());

		serviceConnection = new FontServiceConnection();
		// The scan comes last because startFontScan needs serviceIntent and serviceConnection,
		// both assigned just above.
		if (!prefs.getBoolean("FontsBroadcasted", false)) {
			startFontScan();
		}

	}


	class FontServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WavyKeyFontService.LocalBinder binder = (WavyKeyFontService.LocalBinder) service;
			fontService = binder.getService();
			serviceFonts = fontService.fontList;
			// Passes this activity's own entry list and views, so the service works on the same
			// objects the activity later saves and shows.
			fontService.setFontLog(fontEntries);
			fontService.setStatusView(countView);
			fontService.setProgressBar(progressBar);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			WavyChangeFontActivity.this.unbindService(serviceConnection);

		}

	}
	class ScanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only fontItems is cleared here; fontEntries keeps its entries until FontReceiver
			// saves and clears it.
			fontItems.clear();
			fontAdapter.notifyDataSetChanged();
			startFontScan();

		}

	}

	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.back:onBackPressed();
			break;
			}

		}

	}
	class FontReceiver extends WavyChangeFontReciever {

		@Override
		public void onReceive(Context context, Intent intent) {
			String[] fonts = fontEntries
					.toArray(new String[fontItems.size()]);
			saveFontList(fonts, "SYS_FONTS", WavyChangeFontActivity.this);
			progressBar.setProgress(100);
			// Both lists are cleared and refilled from the saved copy, so the shown list matches
			// what was stored, filtered by installed packages.
			fontItems.clear();
			fontEntries.clear();
			loadSystemFonts();
			fontAdapter.notifyDataSetChanged();
			editor.putBoolean("FontsBroadcasted", true).commit();

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (bound)
			unbindService(serviceConnection);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
