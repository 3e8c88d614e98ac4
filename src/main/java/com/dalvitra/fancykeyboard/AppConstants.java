/*
 * Holds a build code string that is assigned once, when the class loads.
 */
package com.dalvitra.fancykeyboard;

public class AppConstants {
    public static String buildCode;

    static {
        buildCode = "15614";
    }
}
