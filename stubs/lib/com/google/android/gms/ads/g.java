// Stand-in for the Google Mobile Ads InterstitialAd (obfuscated name g): takes a unit id and a
// listener, is never loaded, so b() (show) does nothing and callers take their "no ad" path.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private String adUnitId;
    private a_2 listener;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad for the request; none ever loads. */
    public void a(c_2 request) {
    }

    /** Is an ad loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void b() {
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }
}
