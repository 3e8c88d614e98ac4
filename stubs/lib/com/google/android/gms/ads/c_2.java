// Stand-in for the Google Mobile Ads AdRequest (obfuscated name c_2) and its Builder (a):
// an empty request.
package com.google.android.gms.ads;

public class c_2 {

    public static class a {

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
