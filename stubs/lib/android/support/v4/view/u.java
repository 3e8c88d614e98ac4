// Stand-in for the Android support library's ViewCompat (obfuscated name u): sets a view's elevation.
package android.support.v4.view;

import android.view.View;

public class u {

    public static void a(View view, float elevation) {
        view.setElevation(elevation);
    }
}
