/*
 * Entry screen that guides the user to enable this app's input method and then choose it as the
 * default, showing one of two buttons with a matching background. onCreate seeds the font
 * preferences with defaults, stores the screen size, asks for the contacts permission, and jumps
 * straight to WavyThemeActivity when the keyboard is already default; otherwise it creates an
 * InputMethodReceiver. onResume re-checks both states each time the user comes back, registering
 * that receiver while the keyboard is enabled but not default. onDestroy unregisters it unless the
 * activity redirected. A granted contacts permission starts loading contact numbers into the
 * dictionary database.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.dictionary.ContactNumberLoader;
import com.dalvitra.fancykeyboard.dictionary.DictionaryDatabase;
import com.dalvitra.fancykeyboard.store.ThemeKeys;

import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class WavyLaunchActivity extends BaseActivity implements
		View.OnClickListener {

	InputMethodReceiver receiver;
	LinearLayout layout;
	/**
	 * Becomes true when onCreate hands off to WavyThemeActivity, where no receiver is created, so
	 * onDestroy skips unregistering; onResume sets it back to false when it registers the
	 * receiver.
	 */
	boolean redirected = false;
	ImageView enableButton, switchButton;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Builds a new DictionaryDatabase on each call and hands it, together with this activity, to
	 * ContactNumberLoader.
	 */
	void loadContacts() {
		new ContactNumberLoader(new DictionaryDatabase(getApplicationContext()),
				WavyLaunchActivity.this).execute(new Void[0]);
	}

	public boolean isKeyboardEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> keyboardList = imm.getEnabledInputMethodList();
		int size = keyboardList.size();
		for (int i = 0; i < size; i++) {
			InputMethodInfo info = keyboardList.get(i);
			String packageName = info.getPackageName();
			// The match is by package name only, so any enabled input method from this package
			// counts; an empty list returns false.
			if (packageName.equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The setting holds a component id that starts with the package name. It is null when no
	 * default is set, which counts as not default.
	 */
	public boolean isKeyboardDefault() {
		String currentKeyboard = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		Log.d("check", "currentKeyboard: " + currentKeyboard + " : " + getPackageName());
		if (currentKeyboard != null && currentKeyboard.startsWith(getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// On Lollipop and later the task is also removed from recents; older versions only finish.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			finishAndRemoveTask();
		else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivenable:
			startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
			break;
		// The picker opens only when the keyboard is already enabled; otherwise the tap does
		// nothing.
		case R.id.ivswitch:
			if (isKeyboardEnabled()) {
				InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imeManager != null) {
					imeManager.showInputMethodPicker();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wavy_enable_activity);
		layout = findViewById(R.id.layout);

		enableButton = findViewById(R.id.ivenable);
		switchButton = findViewById(R.id.ivswitch);

		enableButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		prefsEditor = prefs.edit();

		// Each font key is rewritten with its stored value, or a default when it is missing, so an
		// existing choice survives while a first run gets this package's DEFAULT.TTF.
		prefsEditor.putString(ThemeKeys.fontPackageKey,
				prefs.getString(ThemeKeys.fontPackageKey, getPackageName()));
		prefsEditor.putString(ThemeKeys.fontKey,
				prefs.getString(ThemeKeys.fontKey, "DEFAULT.TTF"));
		prefsEditor.putString(ThemeKeys.fontPathKey,
				prefs.getString(ThemeKeys.fontPathKey, "DEFAULT.TTF"));
		prefsEditor.commit();
		// Request code 10 links the answer to the matching case in onRequestPermissionsResult.
		requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS }, 10);

		// to show keyboard in keyboard activity of right size depending upon
		// screen size
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		Display display = getWindowManager().getDefaultDisplay();

		// Before Honeycomb MR2, Display.getSize is unavailable, so the deprecated getWidth and
		// getHeight supply the size; both branches store it under SCREEN_W and SCREEN_H.
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
			int height = display.getHeight();
			prefsEditor.putInt("SCREEN_W", display.getWidth()).commit();
			prefsEditor.putInt("SCREEN_H", display.getHeight()).commit();
		}

		else
		{
			Point size = new Point();
			display.getSize(size);
			Log.d("first", size.x + "   " + size.y);
			prefsEditor.putInt("SCREEN_W", size.x).commit();
			prefsEditor.putInt("SCREEN_H", size.y).commit();
		}

		// Already the default keyboard, so go straight to the theme screen; no receiver is created
		// in this case, which is why redirected is set.
		if (isKeyboardDefault()) {
			redirected = true;
			startActivity(new Intent(getApplicationContext(),
					WavyThemeActivity.class));
			finish();
		} else {
			receiver = new InputMethodReceiver();
			receiver.setActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws; the exception is caught
			// and printed so destruction still completes.
			if (!redirected)
				unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("Override")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 10: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Read Contacts permission granted",
						Toast.LENGTH_SHORT).show();
				// Only a single granted result starts loading contact numbers into the dictionary.
				loadContacts();
			} else
				Toast.makeText(this, "Read Contacts permission denied",
						Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, for example from input method settings. Enabled but not default
		// shows the switch button on bg4 and listens for input method changes; enabled and default
		// leaves for the theme screen; not enabled shows the enable button on bg2.
		if(isKeyboardEnabled() && !isKeyboardDefault())
		{
			redirected = false;
			registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_INPUT_METHOD_CHANGED));
			layout.setBackground(getResources().getDrawable(R.drawable.bg4));
			enableButton.setVisibility(View.GONE);
			switchButton.setVisibility(View.VISIBLE);
		}
		else
			if(isKeyboardEnabled() && isKeyboardDefault())
			{
				startActivity(new Intent(WavyLaunchActivity.this,
						WavyThemeActivity.class));
				finish();
			}
		else {
			layout.setBackground(getResources().getDrawable(R.drawable.bg2));
			switchButton.setVisibility(View.GONE);
			enableButton.setVisibility(View.VISIBLE);
		}
	}
}
