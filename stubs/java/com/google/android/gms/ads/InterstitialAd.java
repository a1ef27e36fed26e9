/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service that is not rebuilt here):
 * loadAd makes it loaded at once; show() shows nothing, clears loaded and calls the listener's
 * onAdClosed(), so the app's own after-ad path runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads at once, without the library's unit ID check or asynchronous fetch.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
