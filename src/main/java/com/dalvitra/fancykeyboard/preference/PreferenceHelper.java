package com.dalvitra.fancykeyboard.preference;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Adds to the IME settings screen the entry that opens the system's input-method subtype
 * (language) settings for this keyboard, titled and summarised with the given string resources.
 */
public class PreferenceHelper {
	private Activity activity;
	private Preference subtypePreference;
	private int titleRes, summaryRes;

	public void setSubtypeTitle(final int titleRes) {
		this.titleRes = titleRes;
		// Before attach, resume returns early; attach then applies the stored values.
		resume();
	}

	public void setSubtypeSummary(final int summaryRes) {
		this.summaryRes = summaryRes;
		resume();
	}

	public void attach(final Activity activity, final PreferenceScreen screen) {
		this.activity = activity;
		subtypePreference = new Preference(activity);
		subtypePreference.setKey("subtype_settings");
		screen.addPreference(subtypePreference);
		resume();
	}

	/**
	 * Refreshes the entry's texts and the intent that names this keyboard's input method id.
	 */
	public void resume() {
		if (subtypePreference == null) {
			return;
		}
		// 0 means no resource was given, and the entry keeps its current text.
		if (titleRes != 0) {
			subtypePreference.setTitle(titleRes);
		}
		if (summaryRes != 0) {
			subtypePreference.setSummary(summaryRes);
		}
		final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
		// The id is null when no input method of this package is listed.
		intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, getInputMethodId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		subtypePreference.setIntent(intent);
	}

	private String getInputMethodId() {
		// activity is set by attach. resume reaches this only after attach, because
		// subtypePreference is created there.
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The list covers every installed input method, enabled or not. The first one from this
		// package is used.
		for (InputMethodInfo info : imm.getInputMethodList()) {
			if (info.getPackageName().equals(activity.getPackageName())) {
				return info.getId();
			}
		}
		return null;
	}
}
