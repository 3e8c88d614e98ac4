// Stand-in for the Google Mobile Ads AdRequest and its Builder: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
