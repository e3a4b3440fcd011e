/*
 * Holds one gradient's switch, colours and direction. The colours go through
 * GradientColors.readColors, so a missing array leaves colors null.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

import java.util.List;

/**
 * A background gradient: {"s": 1, "direction": "horizontal", "colors": [three colours]}.
 * direction is "diagonal", "vertical", or anything else for horizontal.
 */
public class GradientConfig {

    public boolean enabled;
    public List<String> colors;
    public String direction;

    public GradientConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
        colors = GradientColors.readColors(json.optJSONArray("colors"));
        // A missing direction reads as the empty string, which falls under horizontal.
        direction = json.optString("direction");
    }
}
