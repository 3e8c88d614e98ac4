// Stand-in for the Android support library's Fragment: the platform Fragment under the support name.
package android.support.v4.app;

/**
 * Extends the platform Fragment, which the support library's Fragment does not.
 */
public class Fragment extends android.app.Fragment {
}
