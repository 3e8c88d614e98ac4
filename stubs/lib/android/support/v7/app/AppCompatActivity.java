// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity (j) with
// nothing more the app uses.
package android.support.v7.app;

public class AppCompatActivity extends android.support.v4.app.j {
}
