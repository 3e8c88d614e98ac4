// Stand-in for the Android support library's ContextCompat (obfuscated name a_2): the platform
// permission check.
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
