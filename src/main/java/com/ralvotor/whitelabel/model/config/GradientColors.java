/*
 * Reads the two poll switches and the vote button's gradient colours; readColors is shared with
 * GradientConfig, so both parse colour arrays the same way.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The poll settings: polls on the home feed ("s"), in category feeds ("cat_s"), and the colours
 * of the vote button's gradient ("colors"; null when missing).
 */
public class GradientColors {

    private boolean enabled;
    private boolean categoryEnabled;
    public List<String> colorCodes;

    public GradientColors(JSONObject json) {
        enabled = json.optInt("s") == 1;
        categoryEnabled = json.optInt("cat_s") == 1;
        colorCodes = readColors(json.optJSONArray("colors"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCategoryEnabled() {
        return categoryEnabled;
    }

    /**
     * Returns null for a missing array but an empty list for an empty one, so "not configured" can
     * be told from "no colours"; each entry is read with optString.
     */
    static List<String> readColors(JSONArray colors) {
        if (colors == null)
            return null;
        List<String> result = new ArrayList<>();
        for (int i = 0; i < colors.length(); i++)
            result.add(colors.optString(i));
        return result;
    }
}
