/*
 * Parses one feed's design object into card styles, a header style and a theme. The optional
 * styles are built only when their key is present. The default style and the theme are always
 * built, from whatever FeatureConfig.object returns for their key, so defaultStyle and theme are
 * never null after construction.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The design of one feed: its kind ("blocklist", "carousel", "movieReview", ...), the card styles
 * for the first item, the split pair after it and every other item, and its header.
 */
public class FeedConfig {

    public String type;
    /** null unless the config gives "first_item". */
    public SectionStyle firstItemStyle;
    /** The pair of half-width cards after the first item; null unless the config gives "split_item". */
    public SectionStyle splitItemStyle;
    public SectionStyle defaultStyle;
    /** null unless the config gives "header". */
    public HeaderStyle headerStyle;
    public String backgroundColor;
    public Theme theme;

    public FeedConfig(JSONObject json) {
        // A missing "type" falls back to the plain list kind "blocklist".
        type = json.optString("type", "blocklist");
        if (json.has("first_item"))
            firstItemStyle = new SectionStyle(json.optJSONObject("first_item"));
        if (json.has("split_item"))
            splitItemStyle = new SectionStyle(json.optJSONObject("split_item"));
        defaultStyle = new SectionStyle(FeatureConfig.object(json, "default"));
        if (json.has("header"))
            headerStyle = new HeaderStyle(json.optJSONObject("header"));
        // The feed background is white unless "bg_color" is given.
        backgroundColor = json.optString("bg_color", "#FFFFFF");
        theme = new Theme(FeatureConfig.object(json, "theme"));
    }

    /** Background colours of the story pages; customColors is null unless given. */
    public static class Theme {
        public Colors defaultColors;
        public Colors customColors;

        /**
         * defaultColors always exists; customColors is only set when "custom_colors" is present,
         * so a reader can use it when non-null and otherwise fall back to defaultColors.
         */
        Theme(JSONObject json) {
            defaultColors = new Colors(FeatureConfig.object(json, "default_colors"));
            if (json.has("custom_colors"))
                customColors = new Colors(json.optJSONObject("custom_colors"));
        }
    }

    public static class Colors {
        public String backgroundColor;

        Colors(JSONObject json) {
            // The fallback is in the eight-digit #AARRGGBB form, so it carries its own alpha.
            backgroundColor = json.optString("bg_color", "#99000000");
        }
    }
}
