/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

/** A full-screen ad. The stand-in never has one loaded, so show does nothing. */
public final class InterstitialAd {

    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
