// Stand-in for the Android support library's FragmentActivity (obfuscated name j): a platform
// Activity that hands out its fragment manager under the support type.
package android.support.v4.app;

import android.app.Activity;

public class j extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
