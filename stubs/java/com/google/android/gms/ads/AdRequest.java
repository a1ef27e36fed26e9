/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service that is not rebuilt here): a request
 * carries nothing; only the calls that the app makes exist.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
