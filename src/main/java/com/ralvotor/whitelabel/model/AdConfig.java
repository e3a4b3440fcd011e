/*
 * Reads the banner's keys once in the constructor and exposes them read-only, except interval,
 * which is a public field.
 */
package com.ralvotor.whitelabel.model;

import org.json.JSONObject;

/**
 * The listing banner ad: its unit, size, and the number of posts between two banners.
 */
public class AdConfig {

    /** Posts between two banners; a missing key gives 5, like NativeAdConfig's count. */
    public int interval;
    private String adUnitId;
    private String width;
    private String height;

    public AdConfig(JSONObject jsonObject) {
        adUnitId = jsonObject.optString("adunit");
        // Width and height stay strings, defaulting to "320" and "50"; a missing "adunit" gives an
        // empty id.
        width = jsonObject.optString("w", "320");
        height = jsonObject.optString("h", "50");
        interval = jsonObject.optInt("interval", 5);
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
