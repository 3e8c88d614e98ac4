/*
 * Splash screen. It saves a token string in the app's preferences, registers a process-wide theme
 * receiver once, and has AppConfig record storage paths. On first run it opens the app intro and
 * finishes. Otherwise, after 2 seconds, it opens the slider screen or the launch screen depending
 * on whether the sticker or GIF folder exists. It also registers theme and font receivers tied to
 * this activity, which are unregistered in onDestroy.
 */
package com.dalvitra.fancykeyboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.norrolin.DownloadItem;
import com.dalvitra.fancykeyboard.store.ThemeKeys;
import com.dalvitra.fancykeyboard.store.WavyThemeReciever;
import com.dravilix.SlideItem;
import com.dravilix.WavySliderActivity;

import java.io.File;

public class WavySplashActivity extends android.support.v7.app.AppCompatActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    WavyThemeReciever themeReceiver;
    /** Registered on the application context once per process, so it outlives this screen. */
    static WavyThemeReciever mRecever;
    WavyChangeFontReciever fontReceiver;

    /**
     * Scheduler for leaving the splash screen after the splash period
     */
    Handler handler = new Handler();
    /**
     * The launch screen is chosen only when stored sticker or GIF folders exist. Otherwise the
     * slider opens. The splash finishes in both cases.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            if(!hasStoredFiles()) {
                startActivity(new Intent(getApplicationContext(), WavySliderActivity.class));
            } else{
                startActivity(new Intent(WavySplashActivity.this, WavyLaunchActivity.class));
            }
            finish();
        }
    };

    public void scheduleNavigation() {
        // Posted on the Handler created on the main thread, so the runnable runs on the UI thread
        // after 2000 ms.
        handler.postDelayed(launchRunnable, 2000L);
    }

    public boolean hasStoredFiles() {
        // The paths come from AppConfig, which savePaths fills in onCreate. That call always
        // happens before this check, because the runnable is only posted after it.
        File stickersDir = new File(AppConfig.stickersPath);
        File gifDir = new File(AppConfig.gifPath);
        return stickersDir.exists() || gifDir.exists();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the pending navigation so a back press during the splash does not start the
            // next screen after this one has closed.
            handler.removeCallbacks(launchRunnable);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wavy_activity_splash);


        preferences = getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE);
        editor = preferences.edit();

        // The token is the values' string forms joined in this order. commit() writes it
        // synchronously.
        editor.putString("tokenid",AppConfig.versionCode+SlideItem.code+DownloadItem.fallbackCode+ThemeKeys.code+ AppConstants.buildCode);
        editor.commit();

        // The static field survives new splash instances, so this receiver is registered on the
        // application context only once per process.
        if (mRecever == null) {
            mRecever = new WavyThemeReciever();
            IntentFilter filter = new IntentFilter(AppConfig.actionSetTheme);
            getApplicationContext().registerReceiver(mRecever, filter);
        }

        String  externalStorageState = Environment.getExternalStorageState();
        // This must run before the navigation runnable, since hasStoredFiles reads the paths it
        // sets.
        AppConfig.savePaths(getApplicationContext(), externalStorageState, preferences);

        // When "AppIntro" has never been saved it reads as false, so the intro is shown.
        Boolean appIntroShown = preferences.getBoolean("AppIntro", false);
        if(!appIntroShown){
            startActivity(new Intent(getApplicationContext(),WavyAppIntroActivity.class));
            finish();
        }else{
            scheduleNavigation();
        }

        // finish() does not end onCreate, so both branches reach this point. The receivers
        // registered here use the activity context and are unregistered in onDestroy.
        themeReceiver = new WavyThemeReciever();
        IntentFilter themeFilter = new IntentFilter();
        themeFilter.addAction("com.dalvitra.fancykeyboard.ACTION_SET_THEME");
        registerReceiver(themeReceiver,themeFilter);

        fontReceiver = new WavyChangeFontReciever();
        IntentFilter fontFilter = new IntentFilter();
        fontFilter.addAction("com.dalvitra.fancykeyboard.ACTION_SET_FONT");
        registerReceiver(fontReceiver,fontFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where onCreate stopped before a receiver was assigned.
        if (themeReceiver != null)
            unregisterReceiver(themeReceiver);
        if (fontReceiver != null)
            unregisterReceiver(fontReceiver);
    }
}
