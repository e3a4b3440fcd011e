/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad view. loadAd shows a plain test banner, labelled with its unit, on the main thread
 * and then tells the listener that the ad loaded.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId = "";
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Test ad: " + adUnitId);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            // The SDK's loadAd throws IllegalStateException without an ad size and unit id; here a
            // missing size fills the width and wraps the height.
            int width = adSize != null ? Math.round(adSize.getWidth() * density) : LayoutParams.MATCH_PARENT;
            int height = adSize != null ? Math.round(adSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
            addView(label, new LayoutParams(width, height, Gravity.CENTER));
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }
}
