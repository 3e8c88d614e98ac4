// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity with nothing
// more the app uses.
package android.support.v7.app;

public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
}
