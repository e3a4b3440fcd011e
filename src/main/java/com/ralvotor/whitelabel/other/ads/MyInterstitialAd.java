/*
 * Keeps one process-wide holder, created lazily on the first getInstance call, whose ad field
 * screens read through getAd and must check for null before showing anything.
 */
package com.ralvotor.whitelabel.other.ads;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's one interstitial ad; null until one has been loaded.
 */
public class MyInterstitialAd {

    private static MyInterstitialAd instance;
    private InterstitialAd ad;

    public static synchronized MyInterstitialAd getInstance() {
        if (instance == null)
            instance = new MyInterstitialAd();
        return instance;
    }

    public InterstitialAd getAd() {
        return ad;
    }
}
