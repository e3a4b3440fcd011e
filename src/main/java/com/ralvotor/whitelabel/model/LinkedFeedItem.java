/*
 * Parses the row's own keys after Section's constructor has read the shared ones; missing strings
 * become empty and a missing "height" gives 0.
 */
package com.ralvotor.whitelabel.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A home row drawn as an image that leads somewhere (a link, a category, a screen of the app).
 * margins are left, top, right, bottom.
 */
public class LinkedFeedItem extends Section {

    public float[] margins = new float[4];
    public int minHeight;
    public String imageUrl = "";
    /** "w,h"; callers fall back to "16,9" when it is not valid. */
    public String aspectRatio = "";
    public String linkUrl = "";

    public LinkedFeedItem(JSONObject json) {
        super(json);
        // The initializer's array is replaced here, so margins always holds exactly four values.
        margins = readFloats(json.optJSONArray("margins"));
        minHeight = json.optInt("height");
        imageUrl = json.optString("image_url");
        aspectRatio = json.optString("aspect_ratio");
        linkUrl = json.optString("link_url");
    }

    /** Reads a 4-number array such as margins; missing entries are 0. */
    public static float[] readFloats(JSONArray values) {
        float[] result = new float[4];
        // Example: [8, 4] gives {8, 4, 0, 0}; a null array gives four zeros, and entries past the
        // fourth are ignored.
        for (int i = 0; values != null && i < 4 && i < values.length(); i++) {
            result[i] = (float) values.optDouble(i, 0);
        }
        return result;
    }
}
