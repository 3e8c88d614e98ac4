/*
 * A single walkthrough, run with native graphics so views really draw, goes from the launcher's
 * splash to the theme screen and then types into the keyboard. Each screen is built from the
 * intent the one before it started, and each hop is printed. shot() renders each screen's root
 * view into a PNG under target/screens, relative to the working directory.
 */
package com.dalvitra.fancykeyboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app from its launcher to the theme screen, then the keyboard in a
 * text field, printing each step and saving a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    @Test
    public void tour() throws Exception {
        // A device always has a default keyboard; at first it is another one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.OtherKeyboard");
        // The intro flag is not set yet, so the splash starts the intro.
        Activity splash = Robolectric.buildActivity(WavySplashActivity.class).setup().get();
        shot(splash.getWindow().getDecorView(), "1-splash");
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("splash opens " + next.getComponent().getShortClassName());

        Activity intro = Robolectric.buildActivity(WavyAppIntroActivity.class, next).setup().get();
        shot(intro.getWindow().getDecorView(), "2-intro");
        System.out.println("intro shows its permission slide");

        // Once the intro has been seen, the splash waits 2 s and goes on.
        splash.getSharedPreferences(AppConfig.prefsName, 0).edit().putBoolean("AppIntro", true).commit();
        splash = Robolectric.buildActivity(WavySplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        next = Shadows.shadowOf(splash).getNextStartedActivity();
        System.out.println("splash after 2 s opens " + next.getComponent().getShortClassName());
        // The class named in the intent is loaded by reflection, so this step works whichever
        // screen the splash chose.
        Activity shown = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shot(shown.getWindow().getDecorView(), "3-" + shown.getClass().getSimpleName());

        // This keyboard is not yet the default, so the launch screen stays on its enable step.
        Activity launch = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        shot(launch.getWindow().getDecorView(), "4-launch");
        System.out.println("launch screen asks to enable the keyboard");

        // flattenToShortString gives the package/.Class form that DEFAULT_INPUT_METHOD holds. A
        // new launch screen then starts the themes at once.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(launch, WavySoftKeyboard.class).flattenToShortString());
        launch = Robolectric.buildActivity(WavyLaunchActivity.class).setup().get();
        next = Shadows.shadowOf(launch).getNextStartedActivity();
        System.out.println("with the keyboard as default, launch opens " + next.getComponent().getShortClassName());
        Activity themes = Robolectric.buildActivity(WavyThemeActivity.class, next).setup().get();
        shot(themes.getWindow().getDecorView(), "5-themes");

        // The harness types "hello", a space and "wor"; text() reports what the field now holds,
        // and the keyboard's input view is rendered.
        KeyboardHarness keyboard = new KeyboardHarness();
        keyboard.type("hello");
        keyboard.key(' ');
        keyboard.type("wor");
        System.out.println("keyboard typed: [" + keyboard.text() + "]");
        shot(keyboard.ime.onCreateInputView(), "6-keyboard");
        System.out.println("screens saved in target/screens/");
    }

    /**
     * Measures at exactly the screen width and at most the screen height, then lays out to the
     * measured height.
     */
    static void shot(View view, String name) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // The height is at least 1 because createBitmap rejects zero. PNG is lossless, so the
        // quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
