// Stand-in for the Android support library's ActivityCompat (obfuscated name a): hands the
// permission calls on to the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class a {

    /** Should the activity show a rationale before asking for the permission. */
    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the result arrives in the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
