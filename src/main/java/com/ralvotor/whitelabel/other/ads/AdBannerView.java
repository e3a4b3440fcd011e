/*
 * The constructor does all the work. It creates an AdView of a fixed dp size for the given unit,
 * attaches a listener, adds the view to the container and starts the request. No reference to the
 * AdView is kept, so it cannot be reloaded or destroyed through this object.
 */
package com.ralvotor.whitelabel.other.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvotor.whitelabel.other.logging.AppLog;

/**
 * Loads one banner ad of the given size and unit into a container. The container stays as the
 * caller left it (usually hidden) until the banner has loaded, and is then shown.
 */
public class AdBannerView {

    public AdBannerView(ViewGroup container, Activity activity, int widthDp, int heightDp, String placement, String adUnitId) {
        this(container, activity, widthDp, heightDp, placement, adUnitId, false);
    }

    /**
     * top puts the banner before whatever the container already holds.
     */
    public AdBannerView(final ViewGroup container, Activity activity, int widthDp, int heightDp, final String placement, String adUnitId, boolean top) {
        // A null container or activity returns quietly, with no ad created or requested.
        if (container == null || activity == null)
            return;
        AdView adView = new AdView(activity);
        adView.setAdSize(new AdSize(widthDp, heightDp));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only a successful load makes the container visible. On failure the container
                // stays as the caller left it, and a log line naming the placement is the only
                // effect.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.error(AdBannerView.class.getName(), placement + " banner failed: " + errorCode);
            }
        });
        // Index 0 puts the ad before the existing children; otherwise getChildCount appends it
        // after them.
        container.addView(adView, top ? 0 : container.getChildCount());
        // The listener is set and the view is added before loading starts, so even an immediate
        // load finds its container ready.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
