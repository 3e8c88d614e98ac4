/*
 * On any broadcast, asks the activity given to setActivity whether the keyboard is the default one
 * and, if so, calls its onResume directly. setActivity must run first, or onReceive throws
 * NullPointerException.
 */
package com.dalvitra.fancykeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InputMethodReceiver extends BroadcastReceiver {
    WavyLaunchActivity activity = null;

    void setActivity(WavyLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("tag", "OnReceive: ");
        if (activity.isKeyboardDefault()) {
            Log.d("tag", "OnReceive:inside if ");
            activity.onResume();
        }
    }
}
