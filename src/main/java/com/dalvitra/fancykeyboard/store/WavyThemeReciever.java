/*
 * Handles a broadcast that applies a theme package to the keyboard. onReceive first sets up the
 * preferences and editor fields that recordPackage, saveArray and loadArray rely on, so those
 * helpers must only run after it. It records the package and resets the font preferences. It then
 * either reports that the theme is already set, or saves the new package, clears the background
 * settings and broadcasts a key update. In both branches, if this app is not the default input
 * method, it opens a launch or intro screen.
 */
package com.dalvitra.fancykeyboard.store;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.AppConfig;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyAppIntroActivity;
import com.dalvitra.fancykeyboard.WavyLaunchActivity;
import com.dalvitra.fancykeyboard.WavyMiniKeyboardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WavyThemeReciever extends BroadcastReceiver {
	Context appContext;
	/**
	 * Persisted as numbered preference entries under installedPackagesKey through saveArray and
	 * loadArray.
	 */
	public List<String> installedPackages = new ArrayList<String>();
	Boolean internal;
	SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Static and overwritten by each received broadcast.
	 */
	public static String themePackage;
	

	public static boolean isPackageInstalled(String packagename, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void recordPackage(Intent intent, Context context) {

		if (intent.getAction() != null) {
			if (intent.getBooleanExtra("APPLY", false)) {
				// onReceive only calls this when APPLY is true, so the EXTRA_TEXT package is
				// always stored under "PACKAGE" on that path.
				editor.putString("PACKAGE",
						intent.getStringExtra(Intent.EXTRA_TEXT)).commit();
			}
			// The stored list is reloaded each time, and a package is added only when absent, so
			// repeated broadcasts do not save duplicates.
			installedPackages = new ArrayList<String>(Arrays.asList(loadArray(
					ThemeKeys.installedPackagesKey, context)));

			if (!installedPackages.contains(intent
					.getStringExtra(Intent.EXTRA_TEXT))) {
				
				installedPackages.add(intent.getStringExtra(Intent.EXTRA_TEXT));
				saveArray(installedPackages.toArray(),
						ThemeKeys.installedPackagesKey, context);
			}
			
		}
	}

	public boolean isKeyboardEnabled() {
		String enabledKeyboardSet = Settings.Secure.getString(appContext
				.getApplicationContext().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		// DEFAULT_INPUT_METHOD holds an id of the form package/class, so for example
		// "pkg/.Service" starting with "pkg" means this app is the current keyboard.
		if (enabledKeyboardSet != null && enabledKeyboardSet.startsWith(appContext.getApplicationContext()
				.getPackageName())) {
			return true;
		} else {
			return false;
		}

	}

	public boolean hasStoragePermissions(Context context) {

		int writePermission = ContextCompat
				.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat
				.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
		int getContactsPermission = ContextCompat
				.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
		int putContactsPermission = ContextCompat
				.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
		int microphonePermission = ContextCompat
				.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

		// All five permissions must be granted; if any one is missing, the caller opens the intro
		// screen instead of the launch screen.
		return writePermission == PackageManager.PERMISSION_GRANTED
				&& readPermission == PackageManager.PERMISSION_GRANTED
				&& getContactsPermission == PackageManager.PERMISSION_GRANTED
				&& putContactsPermission == PackageManager.PERMISSION_GRANTED
				&& microphonePermission == PackageManager.PERMISSION_GRANTED;

	}

	public boolean saveArray(Object[] array, String arrayName, Context context) {
		// The length is stored separately, so an array of 3 writes name_size=3 and name_0 to
		// name_2; null entries are skipped and leave whatever was stored at that index.
		editor.putInt(arrayName + "_size", array.length);
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null)
				editor.putString(arrayName + "_" + i, array[i].toString());
		}
		return editor.commit();
	}

	public String[] loadArray(String arrayName, Context context) {
		// With no stored size the default is 0 and an empty array is returned.
		int size = preferences.getInt(arrayName + "_size", 0);
		String array[] = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = preferences.getString(arrayName + "_" + i, null);
			if (!isPackageInstalled(array[i], context)) {
				// This removes the preference keyed by the package name itself, the boolean
				// written in onReceive, not the numbered entry, so the package still appears in
				// the returned array.
				editor.remove(array[i]).commit();
			}
		}
		return array;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// These fields must be set before recordPackage runs below, because it writes through
		// editor and preferences.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		editor = preferences.edit();
		appContext = context;
		themePackage = intent.getStringExtra(AppConfig.extraPackageName);

		// Read before anything is saved, so the comparison below sees the theme that was active
		// before this broadcast.
		String previousThemePackage = ThemeResources
				.getActiveThemePackage(context);
		// Marks the package with a boolean stored under its own name.
		editor.putBoolean(themePackage, true).commit();
		Boolean hideToast = intent.getBooleanExtra("HIDE_TOAST", false);
		if (intent.getBooleanExtra("APPLY", false)) {
			recordPackage(intent, context);
		}
		internal = intent.getBooleanExtra("INTERNAL", false);
		// The font package points at the theme when it ships a default font and at this app
		// otherwise; both font name and path are reset to DEFAULT.TTF either way.
		if (WavyMiniKeyboardView.containsDefaultFont("", themePackage, context)) {
            editor.putString(
                    ThemeKeys.fontPackageKey, themePackage);
        } else {
            editor.putString(
                    ThemeKeys.fontPackageKey, context.getPackageName());
        }		
		editor.putString(ThemeKeys.fontKey, "DEFAULT.TTF");
		editor.putString(ThemeKeys.fontPathKey, "DEFAULT.TTF");
		editor.commit();

		// The comparison ignores case, and INTERNAL set to true forces the apply branch even when
		// the package is unchanged.
		if (themePackage.equalsIgnoreCase(previousThemePackage)
				&& !internal) {
			if (isKeyboardEnabled()) {
				if (!hideToast) {
					Toast toast = Toast.makeText(context,
							"Theme already Set", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
				
			} else {
				if (!hideToast) {
					Toast toast = Toast.makeText(context,
							"Theme already Set" + "\nPlease Enable "
									+ context.getString(R.string.app_name),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				Intent launchIntent;
				// Below Android 6.0 there are no runtime permissions to check, so the launch
				// screen is opened directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (hasStoragePermissions(context)) {
						launchIntent = new Intent(context, WavyLaunchActivity.class);
					} else {
						launchIntent = new Intent(context, WavyAppIntroActivity.class);
					}
				} else {
					launchIntent = new Intent(context, WavyLaunchActivity.class);
				}
				// NEW_TASK is required because a receiver's context is not an Activity.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);

			}
		} else {

			ThemeResources.saveThemePackage(themePackage, context);
			// Clears both stored background paths and turns off both SET_BG flags before the new
			// theme is announced.
			editor.putString("P_BG_PATH", null);
			editor.putString("L_BG_PATH", null);
			editor.putBoolean("SET_BG_P", false);
			editor.putBoolean("SET_BG_L", false);
			editor.commit();

			// HIDE_TOAST is passed along so whatever handles actionUpdateKeys can stay quiet too.
			Intent updateIntent = new Intent(AppConfig.actionUpdateKeys);
			updateIntent.putExtra("HIDE_TOAST", hideToast);
			context.sendBroadcast(updateIntent);
			AppConfig.savePaths(context,
					Environment.getExternalStorageState(), preferences);

			if (isKeyboardEnabled()) {
				if (!hideToast) {
					Toast toast = Toast.makeText(context, "Applying Theme. Please Wait..",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
						
			} else {
				if (!hideToast) {

					Toast toast = Toast.makeText(context,
							"Theme applied..." + "\nPlease Enable "
									+ context.getString(R.string.app_name),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
				
				// Same launch choice as the already-set branch: the intro screen only on Android
				// 6.0 and above when permissions are missing.
				Intent launchIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (hasStoragePermissions(context)) {
						launchIntent = new Intent(context, WavyLaunchActivity.class);
					} else {
						launchIntent = new Intent(context, WavyAppIntroActivity.class);
					}
				} else {
					launchIntent = new Intent(context, WavyLaunchActivity.class);
				}
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);

			}
		}
	}

}
