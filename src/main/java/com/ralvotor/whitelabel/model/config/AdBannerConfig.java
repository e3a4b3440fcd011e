/*
 * Wraps the "top" object of the ads config into a TopAdConfig. It holds whether the banner is on
 * (only when "s" equals 1), its ad unit id and its size.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The banner ad shown at the top of a feed ("top" in the ads config).
 */
public class AdBannerConfig {

    public TopAdConfig topAd;

    public AdBannerConfig(JSONObject top) {
        topAd = new TopAdConfig(top);
    }

    public static class TopAdConfig {

        private boolean enabled;
        private String adUnitId;
        private String width;
        private String height;

        public TopAdConfig(JSONObject json) {
            enabled = json.optInt("s") == 1;
            adUnitId = json.optString("adunit");
            // Width and height stay strings; when the keys are missing they default to "320" and
            // "50".
            width = json.optString("w", "320");
            height = json.optString("h", "50");
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }
}
