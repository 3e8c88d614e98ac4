// Stand-in for the Android support library's FragmentActivity: a platform Activity that hands
// out its fragment manager under the support type.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * Returns a new wrapper on each call, unlike the support library, which returns one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
