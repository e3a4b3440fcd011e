/*
 * Reads one card style from JSON, giving most colours and sizes a fallback, so callers get a value
 * for each even from a partial style.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The style of a story card in the brief (swipe) view.
 */
public class CellStyle {

    /** "w,h"; empty means the caller's default. */
    public String imageRatio;
    public float bypassHeightCheck;
    /** "banner", "leftImageBanner", "rightImageBanner" or another card type. */
    public String cellType;
    public String titleColor;
    public float titleSize;
    public String descriptionColor;
    public float descriptionSize;
    public String metaColor;
    public float metaSize;
    public String readColor;
    public float readSize;
    public String playIconColor;
    public String playIconSize;

    public CellStyle(JSONObject json) {
        // image_ratio, cell_type and play_icon_size have no fallback and become "" when missing;
        // playIconSize is kept as a string, unlike the float sizes.
        imageRatio = json.optString("image_ratio");
        // A missing or non-numeric value gives 0.
        bypassHeightCheck = (float) json.optDouble("bypass_height_check", 0);
        cellType = json.optString("cell_type");
        titleColor = json.optString("title_color", "#FFFFFF");
        // Sizes are read as doubles and narrowed to float, e.g. "title_size": 20 gives 20f, and a
        // missing key gives 18f.
        titleSize = (float) json.optDouble("title_size", 18);
        descriptionColor = json.optString("description_color", "#EEEEEE");
        descriptionSize = (float) json.optDouble("description_size", 14);
        metaColor = json.optString("meta_color", "#BDBDBD");
        metaSize = (float) json.optDouble("meta_size", 12);
        readColor = json.optString("read_color", "#FFFFFF");
        readSize = (float) json.optDouble("read_size", 13);
        playIconColor = json.optString("play_icon_color", "#FFFFFF");
        playIconSize = json.optString("play_icon_size");
    }
}
