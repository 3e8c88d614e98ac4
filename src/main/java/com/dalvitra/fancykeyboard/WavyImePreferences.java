/*
 * A PreferenceActivity that opens straight into one preference fragment, with no header list.
 * getIntent adds the extras that make PreferenceActivity show PreferencesFragment without headers,
 * and isValidFragment accepts only that class. onCreate sets the window to full screen, keeps the
 * screen on and sets the title.
 */
package com.dalvitra.fancykeyboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.dalvitra.fancykeyboard.preference.BasePreferenceFragment;

@SuppressLint("NewApi")
public class WavyImePreferences extends PreferenceActivity {

    /**
     * Fragment that titles the language entry and then loads the IME preference XML into a single
     * screen.
     */
    public static class PreferencesFragment extends BasePreferenceFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setSubtypeTitle(R.string.language_selection_title);
	    setSubtypeSummary(R.string.select_language);
	    addPreferencesFromResource(R.xml.ime_preferences);
	}
    }

    @Override
    public Intent getIntent() {
	// Builds a copy of the launch intent on every call, so the original extras are kept and the
	// two fragment extras are added to the copy.
	final Intent modIntent = new Intent(super.getIntent());
	modIntent.putExtra(EXTRA_SHOW_FRAGMENT, PreferencesFragment.class.getName());
	modIntent.putExtra(EXTRA_NO_HEADERS, true);
	return modIntent;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
	// From KitKat on, PreferenceActivity asks this before loading a fragment named in the intent;
	// any other class name is refused.
	return PreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle(R.string.ime_name);
    }
}
