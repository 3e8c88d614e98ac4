/*
 * Sound and vibration settings screen. It keeps the same package-prefixed ENABLE_SOUND and
 * ENABLE_VIBRATION keys as the main settings screen, plus a float "Key_Vol" for volume, all in the
 * default SharedPreferences. The sound toggle saves its state and also enables or disables the
 * volume seek bar, so the bar can only be moved while sound is on. The seek bar runs from 0 to the
 * ring stream's maximum volume, and every change is saved at once. Tapping the row around a
 * disabled bar shows a hint to turn sound on first.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nightonke.jellytogglebutton.JellyToggleButton;

public class WavySoundSetting extends Activity {
	AudioManager audioManager;
	SeekBar volumeSeek;
	JellyToggleButton vibrationToggle;
	JellyToggleButton soundToggle;
	LinearLayout vibrationLayout;

	LinearLayout seekLayout;
	LinearLayout soundLayout;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	ImageView backButton;

	/**
	 * Filled from preferences in onCreate. volume keeps the seek bar position as a float.
	 */
	boolean soundEnabled;
	float volume;

	View.OnClickListener onClickListener = new ClickListener();
	CompoundButton.OnCheckedChangeListener onVibrationListener = new VibrationCheckListener();

	/**
	 * Saves the vibration state directly from the isChecked argument on every change.
	 */
	class VibrationCheckListener implements CompoundButton.OnCheckedChangeListener {
		VibrationCheckListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			WavySoundSetting.this.editor.putBoolean(WavySoundSetting.this.getPackageName() + ".ENABLE_VIBRATION", isChecked)
					.commit();
		}
	}

	class ClickListener implements View.OnClickListener {
		ClickListener() {
		}

		public void onClick(View v) {
			// The back image and the seek row share this listener and are told apart by view id.
			switch (v.getId()) {
				case R.id.back:
					WavySoundSetting.this.onBackPressed();
					return;
				case R.id.llseek:
					// Shows a hint only while the bar is disabled. When sound is on, tapping the
					// row does nothing here.
					if (!WavySoundSetting.this.volumeSeek.isEnabled())
						Toast.makeText(WavySoundSetting.this.getApplicationContext(),
								"First Enable the Sound on key press option", 2).show();
					return;
				default:
					return;
			}
		}
	}

	public void onBackPressed() {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wavy_sound_setting);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.editor = this.preferences.edit();
		this.volumeSeek = findViewById(R.id.volSeek);

		this.vibrationToggle = findViewById(R.id.vibChkBox);
		this.soundToggle = findViewById(R.id.soundChkBox);
		this.soundLayout = findViewById(R.id.soundLinear);
		this.vibrationLayout = findViewById(R.id.vibLinear);
		this.backButton = findViewById(R.id.back);
		this.seekLayout = findViewById(R.id.llseek);
		// This check reads the seek bar's enabled state as it comes from the layout, before the
		// saved sound setting is applied further down.
		if (this.volumeSeek.isEnabled()) {
			this.seekLayout.setOnClickListener(this.onClickListener);
		} else {
			this.seekLayout.setClickable(false);
		}
		this.soundToggle.setTag(this.soundToggle);
		this.vibrationToggle.setTag(this.vibrationToggle);
		// The listener both saves the sound state and switches the seek bar, so the bar's enabled
		// state follows the toggle.
		this.soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WavySoundSetting.this.editor.putBoolean(WavySoundSetting.this.getPackageName() + ".ENABLE_SOUND", isChecked).commit();
				WavySoundSetting.this.volumeSeek.setEnabled(isChecked);
			}
		});
		this.vibrationToggle.setOnCheckedChangeListener(this.onVibrationListener);
		this.backButton.setOnClickListener(this.onClickListener);
		this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// setMax runs before setProgress, so the saved value is clamped to the device's ring range
		// rather than the default 0 to 100. For example, with a maximum of 7, a stored 3.0 gives
		// progress 3.
		this.volumeSeek.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		this.volumeSeek.setOnSeekBarChangeListener(new VolumeChangeListener());
		boolean enableVibration = this.preferences.getBoolean(getPackageName() + ".ENABLE_VIBRATION", true);
		this.soundEnabled = this.preferences.getBoolean(getPackageName() + ".ENABLE_SOUND", false);
		// The default is 3.0 when no volume has been saved. The cast drops any fraction. Because
		// the change listener is already attached, setting a different progress can call
		// onProgressChanged and write Key_Vol again.
		this.volume = this.preferences.getFloat("Key_Vol", 3.0f);
		this.volumeSeek.setProgress((int) this.volume);
		// The seek bar's enabled state is set explicitly here to match the restored toggle.
		if (this.soundEnabled) {
			this.soundToggle.setChecked(true);
			this.volumeSeek.setEnabled(true);
		} else {
			this.soundToggle.setChecked(false);
			this.volumeSeek.setEnabled(false);
		}
		if (enableVibration) {
			this.vibrationToggle.setChecked(true);
		} else {
			this.vibrationToggle.setChecked(false);
		}
	}

	class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
		VolumeChangeListener() {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The progress becomes the stored value directly: position 5 saves 5.0f. This happens
			// on every change, whether it came from the user or not.
			WavySoundSetting.this.volume = 1.0f * ((float) progress);
			WavySoundSetting.this.editor.putFloat("Key_Vol", WavySoundSetting.this.volume).commit();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
