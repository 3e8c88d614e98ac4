/*
 * FragmentActivity base that shares colour constants and lifecycle flags with its subclasses.
 * resumed is static, so a single flag is shared by every subclass instance: it is set before
 * super.onResume and cleared after super.onPause. destroyed belongs to each instance and turns
 * true after super.onDestroy.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {

    public static final int dividerColor = Color.parseColor("#DADBDB");
    public static final int accentColor = Color.parseColor("#01b9ff");
    public static int backgroundColor = Color.parseColor("#F2F2F2");
    public static int selectedPosition = -1;
    protected static boolean resumed;
    boolean destroyed;

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
