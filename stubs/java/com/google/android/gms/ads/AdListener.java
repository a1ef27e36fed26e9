/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service that is not rebuilt here): the app
 * overrides onAdClosed to go on after an interstitial.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
