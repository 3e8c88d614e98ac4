/*
 * Keyboard settings screen with four toggles: sound, vibration, suggestions and default emoji.
 * Each toggle is saved at once in the default SharedPreferences under a key made of the package
 * name plus a fixed suffix. Banner and interstitial ads are requested through AdManager in
 * onCreate. Leaving the screen either shows an interstitial, with the exit finished later in
 * onAdClosed, or exits straight away. Unless the screen was started with the "frommain" extra set
 * to true, the exit opens WavyThemeActivity before finishing.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.nightonke.jellytogglebutton.JellyToggleButton;

public class WavySettingsActivity extends Activity implements AdManager.AdClosedListener {
	/**
	 * Static, so it counts onCreate calls across every instance in the process, not per screen.
	 */
	static int createCount = 0;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	JellyToggleButton emojiToggle;
	JellyToggleButton soundToggle;
	JellyToggleButton suggestionsToggle;
	JellyToggleButton vibrationToggle;
	/**
	 * One listener serves all four toggles and chooses the preference key from the id of the view
	 * that changed.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeListener();
	View.OnClickListener backClickListener = new BackClickListener();
	Boolean dismissed = false;
	boolean fromMainScreen = false;

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		CheckedChangeListener() {
		}

		/**
		 * Each case saves the toggle's current state with commit(), which writes synchronously.
		 * The mapping is checkBox1 to ENABLE_SOUND, checkBox2 to ENABLE_VIBRATION, checkBox3 to
		 * SHOW_SUGGESTIONS and checkBox4 to ENABLE_DEF_EMOJI.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.checkBox1:
					WavySettingsActivity.this.editor.putBoolean(WavySettingsActivity.this.getPackageName() + ".ENABLE_SOUND",
							WavySettingsActivity.this.soundToggle.isChecked()).commit();
					return;
				case R.id.checkBox2:
					WavySettingsActivity.this.editor.putBoolean(WavySettingsActivity.this.getPackageName() + ".ENABLE_VIBRATION",
							WavySettingsActivity.this.vibrationToggle.isChecked()).commit();
					return;
				case R.id.checkBox3:
					WavySettingsActivity.this.editor.putBoolean(WavySettingsActivity.this.getPackageName() + ".SHOW_SUGGESTIONS",
							WavySettingsActivity.this.suggestionsToggle.isChecked()).commit();
					return;
				case R.id.checkBox4:
					WavySettingsActivity.this.editor.putBoolean(WavySettingsActivity.this.getPackageName() + ".ENABLE_DEF_EMOJI",
							WavySettingsActivity.this.emojiToggle.isChecked()).commit();
					return;
				default:
					return;
			}
		}
	}

	class BackClickListener implements View.OnClickListener {
		BackClickListener() {
		}

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					WavySettingsActivity.this.onBackPressed();
				default:
			}
		}
	}

	/**
	 * Runs after an interstitial opened from onBackPressed is closed. It performs the same exit as
	 * the no-ad branch there, so the two paths have to stay in step.
	 */
	@Override
	public void onAdClosed() {
		if (!fromMainScreen) {
			startActivity(new Intent(getApplicationContext(), WavyThemeActivity.class));
		}
		String action = getIntent().getAction();
		if (action != null && action.equals("finish_on_back_press")) {
		}
		finish();
	}

	public void onBackPressed() {
		// When an interstitial is shown, leaving the screen continues in onAdClosed
		if (!AdManager.showInterstitialIfReady(WavySettingsActivity.this)) {
			// The same exit as onAdClosed, used when no interstitial was ready to show.
			if (!fromMainScreen) {
				startActivity(new Intent(getApplicationContext(), WavyThemeActivity.class));
			}
			String action = getIntent().getAction();
			if (action != null && action.equals("finish_on_back_press")) {
			}
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		createCount++;
		setContentView(R.layout.wavy_settings_keyboard);

		try {
			// When the extra is absent, getBooleanExtra returns false, so the theme screen is
			// opened on exit.
			fromMainScreen = getIntent().getBooleanExtra("frommain", false);
		} catch (Exception e) {
			fromMainScreen = false;
		}

		RelativeLayout bottom = findViewById(R.id.bottom);
		// Both ads are requested during creation, so an interstitial may be loaded by the time the
		// user presses back.
		AdManager.showBannerAd(this, bottom);
		AdManager.showInterstitialAd(getApplicationContext(), this);

		this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.editor = this.preferences.edit();
		this.emojiToggle = findViewById(R.id.checkBox4);

		this.soundToggle = findViewById(R.id.checkBox1);
		this.vibrationToggle = findViewById(R.id.checkBox2);

		this.suggestionsToggle = findViewById(R.id.checkBox3);
		View backPressView = findViewById(R.id.back);
		backPressView.setOnClickListener(this.backClickListener);
		// The listeners are attached before the saved states are applied below.
		this.emojiToggle.setOnCheckedChangeListener(this.checkedListener);

		this.soundToggle.setOnCheckedChangeListener(this.checkedListener);
		this.vibrationToggle.setOnCheckedChangeListener(this.checkedListener);

		this.suggestionsToggle.setOnCheckedChangeListener(this.checkedListener);
		// Defaults apply when a key has never been saved: emoji off, sound off, vibration on and
		// suggestions on. The sound and vibration defaults match the ones WavySoundSetting uses
		// for the same keys.
		this.emojiToggle.setChecked(this.preferences.getBoolean(getPackageName() + ".ENABLE_DEF_EMOJI", false));

		this.soundToggle.setChecked(this.preferences.getBoolean(getPackageName() + ".ENABLE_SOUND", false));

		this.vibrationToggle.setChecked(this.preferences.getBoolean(getPackageName() + ".ENABLE_VIBRATION", true));

		this.suggestionsToggle.setChecked(this.preferences.getBoolean(getPackageName() + ".SHOW_SUGGESTIONS", true));
		int i = getResources().getDisplayMetrics().densityDpi;
	}
}
