/*
 * Parses the config's "data" object into one typed part per feature: general settings, paywall,
 * ads, polls, gallery, video, sharing, the e-paper viewer, extra features and the ad interval.
 * Each part gets its JSON through object(), which turns a missing or non-object key into {}. The
 * nested constructors therefore never see null and fall back to their defaults. Two sources each
 * feed two fields: "video" gives both VideoConfig and the cast receiver id, and "share" gives both
 * ShareSettings and simpleShare.
 */
package com.ralvotor.whitelabel.model.config;

import android.content.Context;

import com.ralvotor.whitelabel.model.NativeAdConfig;

import org.json.JSONObject;

/**
 * The app's features, read from the whole "data" object of the config. Each part is read on its
 * own; a missing object gives the defaults below, never null, except where noted.
 */
public class FeatureConfig {

    public GeneralConfig generalConfig;
    /** null when the config has no "paywall". */
    public PaywallConfig paywallConfig;
    public FeatureFlags featureFlags;
    public NativeAds nativeAds;
    public UnifiedAds unifiedAds;
    public PollsConfig pollsConfig;
    public GalleryConfig galleryConfig;
    public VideoConfig videoConfig;
    public String castReceiverAppId;
    public ShareSettings shareSettings;
    public boolean simpleShare;
    /** The "viewer" object, handed as it is to the e-paper viewer. */
    public JSONObject viewerConfig;
    public FeaturesConfig featuresConfig;
    /** Posts between two ads in the good-news pager; never 0, since it is used as a modulus. */
    public int adInterval;

    public FeatureConfig(Context context, JSONObject data) {
        generalConfig = new GeneralConfig(object(data, "general"));
        // Unlike the other parts, the paywall is read without object(), so it stays null when
        // absent.
        JSONObject paywall = data.optJSONObject("paywall");
        if (paywall != null)
            paywallConfig = new PaywallConfig(paywall);
        // FeatureFlags is built from the "ads" object, not from a key of its own name.
        featureFlags = new FeatureFlags(object(data, "ads"));
        nativeAds = new NativeAds(object(data, "native_ads"));
        unifiedAds = new UnifiedAds(object(data, "unified_ads"));
        pollsConfig = new PollsConfig(object(data, "polls"));
        galleryConfig = new GalleryConfig(object(data, "gallery"));
        JSONObject video = object(data, "video");
        videoConfig = new VideoConfig(video);
        castReceiverAppId = video.optString("receiver_app_id");
        JSONObject share = object(data, "share");
        shareSettings = new ShareSettings(share);
        simpleShare = share.optInt("simple") == 1;
        // The viewer object is kept raw; when missing it is an empty JSONObject, not null.
        viewerConfig = object(data, "viewer");
        featuresConfig = new FeaturesConfig(object(data, "features"));
        // A missing key gives 5, and the check below also replaces 0 or negative values: 0 becomes
        // 5, -3 becomes 5, and 7 stays 7.
        adInterval = data.optInt("ad_interval", 5);
        if (adInterval <= 0)
            adInterval = 5;
    }

    /** The named object, or an empty one, so that each part falls back to its defaults. */
    static JSONObject object(JSONObject parent, String key) {
        // A null parent is allowed and also gives {}. Each call returns a fresh empty object, so
        // parts never share it.
        JSONObject value = parent != null ? parent.optJSONObject(key) : null;
        return value != null ? value : new JSONObject();
    }

    public static class GeneralConfig {
        /** null when the config has no "category". */
        public CategoryConfig categoryConfig;
        /** null when the config has no "language". */
        public LanguageConfig languageConfig;
        /** The branding row shows unless "show_branding" is 0. */
        public boolean showBranding;

        GeneralConfig(JSONObject general) {
            JSONObject category = general.optJSONObject("category");
            if (category != null)
                categoryConfig = new CategoryConfig(category);
            JSONObject language = general.optJSONObject("language");
            if (language != null)
                languageConfig = new LanguageConfig(language);
            // Fallback 1 keeps branding on when the key is missing; any value other than 1, such
            // as 0 or 2, turns it off.
            showBranding = general.optInt("show_branding", 1) == 1;
        }
    }

    /** Native ads of the listings ("default") and of the story pages ("content"); each may be null. */
    public static class NativeAds {
        public NativeAdConfig defaultAd;
        public NativeAdConfig contentAd;

        NativeAds(JSONObject json) {
            if (json.has("default"))
                defaultAd = new NativeAdConfig(json.optJSONObject("default"));
            if (json.has("content"))
                contentAd = new NativeAdConfig(json.optJSONObject("content"));
        }
    }

    public static class UnifiedAds {
        /** null when there is no "native" object. */
        public NativeAdConfig nativeAd;

        UnifiedAds(JSONObject json) {
            if (json.has("native"))
                nativeAd = new NativeAdConfig(json.optJSONObject("native"));
        }
    }

    public static class PollsConfig {
        public GradientColors pollSettings;

        PollsConfig(JSONObject polls) {
            // The gradient colours are read from the "polls" object itself, not from a sub-key.
            pollSettings = new GradientColors(polls);
        }
    }

    public static class GalleryConfig {
        /** Photo posts open together in one gallery. */
        public boolean groupPhotoPosts;

        GalleryConfig(JSONObject gallery) {
            // Only 1 turns grouping on; a missing key gives 0.
            groupPhotoPosts = gallery.optInt("group_photos") == 1;
        }
    }

    public static class VideoConfig {
        public boolean castEnabled;

        VideoConfig(JSONObject video) {
            castEnabled = video.optInt("cast") == 1;
        }
    }

    public static class ShareSettings {
        public boolean hideTitle;

        ShareSettings(JSONObject share) {
            hideTitle = share.optInt("hide_title") == 1;
        }
    }

    public static class FeaturesConfig {
        public CategoryConfig goodNewsConfig;

        FeaturesConfig(JSONObject features) {
            // The good-news switch reads "good_news" inside "features". A missing object leaves it
            // disabled, since CategoryConfig needs "s" equal to 1.
            goodNewsConfig = new CategoryConfig(object(features, "good_news"));
        }
    }
}
