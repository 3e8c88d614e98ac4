/*
 * Shows the intro slides and runs the first-run setup before the user may leave them. Below
 * Android M, onCreate starts IntroTask at once; from M on it adds a permission slide first, and
 * onCreate does not start the task. IntroTask runs the setup on a background thread and sets
 * introDone in onPostExecute. onFinish only moves on once introDone is true: it saves the
 * "AppIntro" flag and opens WavyLaunchActivity. Otherwise it shows a wait toast and keeps the
 * intro open.
 */
package com.dalvitra.fancykeyboard;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

@SuppressLint("NewApi")
public class WavyAppIntroActivity extends MaterialIntroActivity {
	/**
	 * Set to the activity being created in onCreate, so it refers to the most recent instance.
	 */
	public static WavyAppIntroActivity instance;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	boolean introDone = false;
	public void runIntroTask() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, the thread-pool executor lets this task run alongside other
			// AsyncTasks instead of waiting in the serial queue.
			new IntroTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new IntroTask().execute();
		}

	}
	public class IntroTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			runFirstRunSetup();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			introDone = true;
			super.onPostExecute(result);
		}

	}

	public void runFirstRunSetup() {
		// Setup only runs while the "firstrun" flag is unset or true; it defaults to true. It runs
		// here on IntroTask's background thread, so it is done before introDone is set.
		if (prefs.getBoolean("firstrun", true)) {
			FirstRunSetupTask setup = new FirstRunSetupTask(getApplicationContext());
			// Calls the task's two steps directly instead of executing it, so the setup runs
			// synchronously on the calling thread.
			setup.onPostExecute(setup.doInBackground());
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		prefs = getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE);
		editor = prefs.edit();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			addSlide(new PermissionIntroSlide());
		}
		else {
			runIntroTask();
		}
		addSlide(new IntroSlideOne());
		addSlide(new IntroSlideTwo());
		addSlide(new IntroSlideThree());
		addSlide(new IntroSlideFour());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			addSlide(new UsageAccessIntroSlide());
		}
	}

	@Override
	public void onFinish() {
		if(introDone){
			// apply writes the flag asynchronously; the next activity starts without waiting for
			// the write.
			editor = prefs.edit();
			editor.putBoolean("AppIntro", true);
			editor.apply();
			startActivity(new Intent(getApplicationContext(), WavyLaunchActivity.class));
			finish();
		}
		else{
			Toast.makeText(getApplicationContext(), "please wait...", 2).show();
		}
	}
}
