/*
 * Answers whether the device has an active network that is both available and connected, through
 * one shared instance.
 */
package com.dalvitra.fancykeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {
    static Context appContext;
    private static ConnectivityChecker instance = new ConnectivityChecker();
    public static ConnectivityChecker getInstance(Context context){
        appContext = context;
        return instance;
    }

    ConnectivityManager connectivityManager;
    /**
     * Holds the last result; if the lookup throws, the exception is logged and the previous value,
     * initially false, is returned.
     */
    boolean connected = false;

    public boolean isNetworkConnected(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        }catch (Exception e){
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
