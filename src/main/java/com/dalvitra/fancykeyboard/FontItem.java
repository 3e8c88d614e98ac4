/*
 * Holds one selectable font, read-only: its asset path, the package whose assets contain it, and
 * the name shown and saved as the choice.
 */
package com.dalvitra.fancykeyboard;

public class FontItem {
    private String fontPath;
    private String packageName;
    private String fontName;

    public FontItem(String path, String pckgName, String name){
        this.fontPath = path;
        this.packageName = pckgName;
        this.fontName = name;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFontName() {
        return fontName;
    }
}
