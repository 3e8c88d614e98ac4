/*
 * Holds, as static fields, the preference key names for the chosen sound and font, the app package
 * name, and the list of font file names.
 */
package com.dalvitra.fancykeyboard;

public class PreferenceKeys {
    public static  String soundPreferenceKey = "sound";
    public static  String fontPreferenceKey = "font";
    public static  String fontPackageKey = "font_package";
    public static  String installedPackagesKey = "installed_packages";
    public static  String fontPathKey = "font_path";
    public static  String packageName = "com.dalvitra.fancykeyboard";
    public static String[] fontFiles = {
        "YoureInvited.otf"


    };
}
