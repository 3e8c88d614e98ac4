// Stand-in for the Google Mobile Ads AdListener: onAdClosed() is called when an ad is closed.
// The stand-in service never shows an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
