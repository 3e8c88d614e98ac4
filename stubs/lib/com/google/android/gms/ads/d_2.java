// Stand-in for the Google Mobile Ads AdSize (obfuscated name d_2): a banner's width and height
// in dp. g is the one size the app asks for.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 g = new d_2(320, 50);

    private final int width;
    private final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
