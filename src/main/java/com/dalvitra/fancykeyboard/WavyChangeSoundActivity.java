/*
 * Lets the user pick a key sound from a grid of 16 and test it with the soft keyboard. A tap only
 * counts while this app's input method is the default one. It then stores the sound's raw resource
 * id under the sound preference key and its grid position under "TYPE". SoundAdapter reads "TYPE"
 * on each getView to ring the chosen cell. Back and the back button hide the keyboard and return
 * to WavyThemeActivity, unless the activity was opened with "frommain".
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WavyChangeSoundActivity extends Activity {

	ImageView backButton, settingsButton,testButton;
	GridView soundGrid;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	int selectedSound;
	EditText keyboardInput;
	InputMethodManager inputManager;
	/**
	 * soundResIds, soundNames and the adapter's iconResIds are parallel arrays indexed by grid
	 * position. getCount uses soundResIds.length, so each sound needs an entry at the same index
	 * in all three.
	 */
	int[] soundResIds = new int[] {
			R.raw.default_key,R.raw.all_eyes_on_me,R.raw.credulous,R.raw.get_outta_here,R.raw.happy_taxi_horn,R.raw.hey_champ,R.raw.hiccup,R.raw.nailed_it,
			R.raw.old_taxi_horn,R.raw.phone_dialing,R.raw.right_here,R.raw.salient,R.raw.snippy,R.raw.thin,R.raw.told_you_so,R.raw.you_know
	};
	String[] soundNames = new String[] {
			"Default","All_eyes_on_me","Credulous","Get_outta_here","Happy_taxi_horn","Hey_champ","Hiccup","Nailed_it",
			"Old_taxi_horn","Phone_dialing","Right_here","Salient","Snippy","Thin","Told_you_so","You_know"
	};
	boolean fromMain = false;


	public boolean isKeyboardEnabled() {
		String currentKeyboard = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
		Log.d("check", "currentKeyboard: " + currentKeyboard + " : "
				+ getPackageName());
		// DEFAULT_INPUT_METHOD holds the chosen input method's component name, and a prefix match
		// on this package accepts any of its services. A null setting counts as not enabled.
		return currentKeyboard != null && currentKeyboard.startsWith(getPackageName()) ? true : false;
	}

	@Override
	public void onBackPressed() {
		inputManager.hideSoftInputFromWindow(keyboardInput.getWindowToken(), 0);
		if(!fromMain)
		{
			startActivity(new Intent(getApplicationContext(),WavyThemeActivity.class));
		}
		super.onBackPressed();
	}
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wavy_sound_layout);
		try{
			fromMain=getIntent().getBooleanExtra("frommain", false);
		}
		catch(Exception e)
		{
			fromMain = false;
		}

		RelativeLayout bottom = findViewById(R.id.bottom);
		AdManager.showBannerAd(getApplicationContext(), bottom);

		prefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		soundGrid = findViewById(R.id.gridSound);
		keyboardInput = findViewById(R.id.kb_view);
		settingsButton = findViewById(R.id.settings);
		backButton = findViewById(R.id.back);
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		testButton = findViewById(R.id.ivtest);
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forces the soft keyboard up on the test field so the user can hear the selected
				// sound while typing.
				inputManager.toggleSoftInputFromWindow(keyboardInput.getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
				inputManager.showSoftInput(keyboardInput,
						InputMethodManager.SHOW_FORCED, null);

			}
		});


		settingsButton.setOnClickListener(new SettingsClickListener());
		backButton.setOnClickListener(new BackClickListener());
		final SoundAdapter adapter = new SoundAdapter(this, soundResIds);
		soundGrid.setAdapter(adapter);
		soundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isKeyboardEnabled()) {
					selectedSound = position;
					// The preference keeps the raw resource id for playback, while "TYPE" keeps
					// the position that drives the ring highlight.
					editor.putInt(PreferenceKeys.soundPreferenceKey,soundResIds[position]).commit();
					editor.putInt("TYPE",position).commit();
					keyboardInput.invalidate();
					adapter.notifyDataSetChanged();

				} else {
					Toast.makeText(
							WavyChangeSoundActivity.this,
							"First Enable "
									+ getString(R.string.app_name),
							Toast.LENGTH_LONG).show();
				}
			}
		});


	}

	class SoundAdapter extends BaseAdapter {
		int[] iconResIds = new int[] { R.drawable.default_sound, R.drawable.s1,
				R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5,
				R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9,
				R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13,
				R.drawable.s14, R.drawable.s15 };
		/**
		 * Arguments are ignored; the adapter reads the outer activity's arrays and preferences
		 * directly.
		 */
		public SoundAdapter(Context context, int[] soundIds) {
		}

		@Override
		public int getCount() {
			return soundResIds.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click listener works from the position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated on every call, ignoring convertView.
			convertView = inflater.inflate(R.layout.wavy_sound_item, parent,
					false);
			ImageView ring = convertView.findViewById(R.id.ring);
			TextView nameText = (TextView) convertView
					.findViewById(R.id.soundName);
			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.sound_type);
			iconView.setImageResource(iconResIds[position]);
			nameText.setText(soundNames[position]);
			// The selection is read from preferences on each bind, so notifyDataSetChanged after a
			// commit moves the ring. The default 0 marks "Default".
			if (position == prefs.getInt("TYPE", 0)) {
				ring.setVisibility(View.VISIBLE);

			} else {
				ring.setVisibility(View.GONE);
			}

			return convertView;

		}
	}

	class SettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			inputManager.hideSoftInputFromWindow(keyboardInput.getWindowToken(), 0);
			startActivity(new Intent(WavyChangeSoundActivity.this, WavySoundSetting.class));

		}
	}
	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}
