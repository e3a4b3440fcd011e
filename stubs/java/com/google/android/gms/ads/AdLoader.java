/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, pre-20 API), an ad service that is not
 * served here: the members the app calls, serving plain test ads and reaching no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native ads for one ad unit. loadAds hands the listener the requested number of plain test
 * ads, one after another on the main thread, and is no longer loading when the last one arrives.
 */
public class AdLoader {

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private volatile boolean loading;

    private AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener) {
        this.adUnitId = adUnitId;
        this.adLoadedListener = adLoadedListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored and no network is reached; the SDK loads no more than five ads per
     * call, while here any maxNumberOfAds is honoured.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 1; i <= maxNumberOfAds; i++) {
                if (i == maxNumberOfAds)
                    loading = false;
                if (adLoadedListener != null)
                    adLoadedListener.onUnifiedNativeAdLoaded(new TestAd(adUnitId, i));
            }
            loading = false;
        });
    }

    public static class Builder {

        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        /**
         * Only the unit and the ad-loaded listener reach the loader: the AdListener and native ad
         * options are dropped, so unlike the SDK no AdListener callback ever fires.
         */
        public AdLoader build() {
            return new AdLoader(adUnitId, adLoadedListener);
        }
    }

    /** A plain test ad: text assets only, no icon, images, rating or video. */
    static final class TestAd extends UnifiedNativeAd {

        private final String adUnitId;
        private final int number;

        TestAd(String adUnitId, int number) {
            this.adUnitId = adUnitId;
            this.number = number;
        }

        @Override
        public String getHeadline() {
            return "Test ad " + number;
        }

        @Override
        public String getBody() {
            return "A test ad of the unit " + adUnitId + ".";
        }

        @Override
        public String getCallToAction() {
            return "Learn more";
        }

        @Override
        public String getAdvertiser() {
            return "Test advertiser";
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return new ArrayList<>();
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public VideoController getVideoController() {
            return new VideoController();
        }
    }
}
