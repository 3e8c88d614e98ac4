package com.dalvitra.fancykeyboard.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base fragment that builds an empty preference screen and hands it to a PreferenceHelper, which
 * adds the titled subtype-settings entry.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
	private final PreferenceHelper helper = new PreferenceHelper();

	public void setSubtypeTitle(final int titleRes) {
		helper.setSubtypeTitle(titleRes);
	}

	public void setSubtypeSummary(final int summaryRes) {
		helper.setSubtypeSummary(summaryRes);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Activity act = getActivity();

		// The screen must exist before attach, because attach receives getPreferenceScreen() and
		// would otherwise get null.
		setPreferenceScreen(getPreferenceManager()
				.createPreferenceScreen(act));

		helper.attach(act, getPreferenceScreen());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Lets the helper refresh its state each time the fragment comes back to the foreground.
		helper.resume();
	}
}
