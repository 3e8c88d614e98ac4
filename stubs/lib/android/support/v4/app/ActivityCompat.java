// Stand-in for the Android support library's ActivityCompat: hands the permission calls on to
// the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Should the activity show a rationale before asking for the permission. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /** Asks for the permissions; the result arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
