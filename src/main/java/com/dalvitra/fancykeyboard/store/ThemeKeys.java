/*
 * Public static strings shared by the theme store code, mostly names of shared preference keys.
 */
package com.dalvitra.fancykeyboard.store;

public class ThemeKeys {
	public static String soundKey = "sound";
	public static String fontKey = "font";
	public static String fontPackageKey = "font_package";
	public static String fontPathKey = "font_path";
	public static String installedPackagesKey = "installed_packages";
	public static String packageName = "com.dalvitra.fancykeyboard";
	public static String code = "545";
}
