/*
 * Parses a section header's look from the design config. Scalars fall back to fixed defaults, and
 * the gradient is built only when present. The more button and the sub-header are always built
 * from FeatureConfig.object, so their fields are never null after construction, while gradient may
 * be.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * The header row above a section: title, "more" button, sub-header and background.
 */
public class HeaderStyle {

    public boolean visible;
    public float titleTextSize;
    public String titleColor;
    public float height;
    /** left, top, right, bottom */
    public float[] margins;
    public String backgroundColor;
    /** null when there is no "gradient". */
    public GradientConfig gradient;
    public MoreButton moreButton;
    public SubHeaderStyle subHeaderStyle;

    public HeaderStyle(JSONObject json) {
        // The header is visible only when "s" is 1; a missing key hides it.
        visible = json.optInt("s") == 1;
        titleTextSize = (float) json.optDouble("title_text_size", 16);
        titleColor = json.optString("title_color", "#000000");
        height = (float) json.optDouble("height", 48);
        // The margins are read the same way as every other style in this package, through
        // LinkedFeedItem.readFloats.
        margins = LinkedFeedItem.readFloats(json.optJSONArray("margins"));
        backgroundColor = json.optString("bg_color", "#FFFFFF");
        JSONObject gradientJson = json.optJSONObject("gradient");
        if (gradientJson != null)
            gradient = new GradientConfig(gradientJson);
        moreButton = new MoreButton(FeatureConfig.object(json, "more_button"));
        subHeaderStyle = new SubHeaderStyle(FeatureConfig.object(json, "sub_header"));
    }

    public static class MoreButton {
        public boolean showAsText;
        public float textSize;
        public String text;
        public String textColor;

        MoreButton(JSONObject json) {
            // The button shows as text only for "as_text" = 1; any other value, or none, selects
            // the other form.
            showAsText = json.optInt("as_text") == 1;
            textSize = (float) json.optDouble("text_size", 12);
            text = json.optString("text", "More");
            textColor = json.optString("text_color", "#000000");
        }
    }

    public static class SubHeaderStyle {
        public boolean bold;
        public String color;

        SubHeaderStyle(JSONObject json) {
            bold = json.optInt("bold") == 1;
            // The sub-header has a grey default colour, and bold stays off unless the config gives
            // 1.
            color = json.optString("color", "#757575");
        }
    }
}
