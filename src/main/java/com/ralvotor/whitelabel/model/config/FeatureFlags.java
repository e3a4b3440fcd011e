/*
 * Turns the "ads" object into on/off switches and per-placement configs. The constructor reads the
 * top switch, then each of the three placement objects on its own. A missing placement leaves its
 * flag false and its config null, so readers must null-check a config before using it.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.AdConfig;
import com.ralvotor.whitelabel.model.NativeAdConfig;

import org.json.JSONObject;

/**
 * The "ads" object of the config:
 * {"s": 1, "native": {...}, "banner": {...}, "top": {...}}. Each switch is on only for "s" = 1.
 */
public class FeatureFlags {

    public boolean adsEnabled;
    public boolean nativeAdsEnabled;
    public boolean bannerAdsEnabled;
    /** null when there is no "native" object; its count is the number of posts between ads. */
    public NativeAdConfig nativeAdConfig;
    /** The listing banner; null when there is no "banner" object. */
    public AdConfig bannerAdConfig;
    /** The top banner; null when there is no "top" object. */
    public AdBannerConfig bannerAds;

    public FeatureFlags(JSONObject ads) {
        // A missing "s" reads as 0, so ads stay off unless the config gives 1.
        adsEnabled = ads.optInt("s") == 1;
        JSONObject nativeAds = ads.optJSONObject("native");
        if (nativeAds != null) {
            nativeAdsEnabled = nativeAds.optInt("s") == 1;
            nativeAdConfig = new NativeAdConfig(nativeAds);
        }
        JSONObject banner = ads.optJSONObject("banner");
        if (banner != null) {
            bannerAdsEnabled = banner.optInt("s") == 1;
            bannerAdConfig = new AdConfig(banner);
        }
        JSONObject top = ads.optJSONObject("top");
        // No switch is read for the top placement; only its config object is built.
        if (top != null)
            bannerAds = new AdBannerConfig(top);
    }
}
