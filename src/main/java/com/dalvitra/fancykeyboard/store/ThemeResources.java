/*
 * Looks up resources by name in a theme package and falls back to this app's own resources.
 * getActiveThemePackage reads the stored package from the default shared preferences and resets it
 * to this app when that package is no longer installed. getPackageResources then loads that
 * package's Resources through PackageManager, or returns the app's own. Several getters chain
 * these two steps and then look up an identifier by name and type, where an id of 0 means not
 * found. saveThemePackage stores a package only if it is installed.
 */
package com.dalvitra.fancykeyboard.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.dalvitra.fancykeyboard.AppConfig;

public class ThemeResources {

	/**
	 * Reassigned on every getPackageResources call.
	 */
	static SharedPreferences defaultPrefs;

	public static int getDrawableId(String name, Context context,
			String themePackage) {
		Resources themeResources = getPackageResources(context, themePackage);
		int defaultResourceId = 0;
		defaultResourceId = themeResources.getIdentifier(name, "drawable",
				themePackage);
		// A zero id from the theme package falls back to the same name in this app's package; 0 is
		// still returned if neither has it.
		if (defaultResourceId == 0) {
			defaultResourceId = context.getResources().getIdentifier(name,
					"drawable", context.getPackageName());
		}
		return defaultResourceId;
	}


	public static Resources getPackageResources(Context context,
			String themePackage) {

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		Resources defaultResources = context.getResources();

		// Checking first lets a missing package skip the exception path; if loading still fails,
		// the stack trace is printed and the app's own resources are returned.
		if (isPackageInstalled(themePackage, context)) {
			try {
				return context.getPackageManager().getResourcesForApplication(
						themePackage);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return defaultResources;
	}

	public static Boolean getBooleanResource(String booleanKey, Context context) {

		String themePackage = getActiveThemePackage(context);

		Resources themeResources = getPackageResources(context, themePackage);

		int resourceId = themeResources.getIdentifier(booleanKey, "bool",
				themePackage);

		// A missing bool resolves to false instead of throwing.
		if (resourceId != 0) {

			return themeResources.getBoolean(resourceId);

		} else {
			return false;
		}
	}


	public static String getActiveThemePackage(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When nothing is stored yet, this app's own package is the default.
		String pkg = sp.getString(AppConfig.extraPackageName,
				context.getPackageName());
		if (isPackageInstalled(pkg, context)) {
			return pkg;
		} else {
			// commit writes synchronously, so later calls already read this app's package and skip
			// the uninstalled one.
			sp.edit().putString(AppConfig.extraPackageName,
					context.getPackageName()).commit();
			return context.getPackageName();

		}
	}


	public static String getStringFromPackage(String stringKey,
			String themePackage, Context context) {

		Resources themeResources = getPackageResources(context, themePackage);

		int resourceId = themeResources.getIdentifier(stringKey, "string",
				themePackage);

		// There is no zero check here, so an unknown key reaches getString with id 0, which throws
		// Resources.NotFoundException.
		return themeResources.getString(resourceId);

	}


	public static AssetManager getPackageAssets(Context context,
			String themePackage) {

		AssetManager defaultAssets = context.getAssets();

		// Uses the same install check and fallback as getPackageResources, but returns the
		// AssetManager.
		if (isPackageInstalled(themePackage, context)) {
			try {
				return context.getPackageManager().getResourcesForApplication(
						themePackage).getAssets();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return defaultAssets;
	}

	public static boolean isPackageInstalled(String packagename, Context context) {
		try {
			// NameNotFoundException from getPackageInfo is the only signal used for "not
			// installed".
			context.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	

	public static int getColorResource(String colorKey, Context context) {

		String themePackage = getActiveThemePackage(context);

		Resources themeResources = getPackageResources(context, themePackage);

		int resourceId = themeResources.getIdentifier(colorKey, "color",
				themePackage);

		if (resourceId != 0) {

			return themeResources.getColor(resourceId);

		} else {
			// A missing color returns 0, which as an ARGB value is fully transparent black.
			return 0x0;
		}
	}


	public static int getIntegerResource(String integerKey, Context context) {
		String themePackage = getActiveThemePackage(context);

		Resources themeResources = getPackageResources(context, themePackage);

		int resourceId = themeResources.getIdentifier(integerKey, "integer",
				themePackage);

		if (resourceId != 0) {

			return themeResources.getInteger(resourceId);

		} else {
			// Falls back to this app's integer of the same name; if the app lacks it too, the id
			// is 0 and getInteger throws Resources.NotFoundException.
			return context.getResources().getInteger(
					context.getResources().getIdentifier(integerKey, "integer",
							context.getPackageName()));
		}
	}

	public static String getStringOrDefault(String name, Context context) {
		String themePackage = getActiveThemePackage(context);

		Resources themeResources = getPackageResources(context, themePackage);

		int resourceId = themeResources.getIdentifier(name, "string",
				themePackage);

		if (resourceId != 0) {
			return themeResources.getString(resourceId);
		} else {

			// Same fallback as the integer getter: an unknown name in both packages makes
			// getString throw.
			return context.getResources().getString(
					context.getResources().getIdentifier(name, "string",
							context.getPackageName()));

		}
	}
	public static void saveThemePackage(String pkg, Context context) {
		// An uninstalled package is silently ignored, so the previously saved theme stays.
		if (isPackageInstalled(pkg, context)) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);

			sp.edit().putString(AppConfig.extraPackageName, pkg)
					.commit();

		}
	}

	public static Drawable getDrawableResource(String drawableKey,
			Context context) {

		String themePackage = getActiveThemePackage(context);

		Resources themeResources = getPackageResources(context, themePackage);
		Drawable d = null;

		try {
			// An unknown name gives id 0, and getDrawable(0) throws NotFoundException, which moves
			// the lookup to this app; if that also fails, null is returned.
			d = themeResources.getDrawable(themeResources.getIdentifier(
					drawableKey, "drawable", themePackage));
		} catch (Resources.NotFoundException e3) {
			try {
				d = context.getResources().getDrawable(
						context.getResources().getIdentifier(drawableKey,
								"drawable", context.getPackageName()));
			} catch (Resources.NotFoundException e2) {
				d = null;
			}
		}

		return d;

	}
	public static int getRawId(String keyName, Context context) {
		String themePackage = getActiveThemePackage(context);
		Resources themeResources = getPackageResources(context, themePackage);
		// Returns 0 when the active package has no such raw resource, with no fallback to this
		// app.
		return themeResources.getIdentifier(keyName, "raw", themePackage);

	}

}
