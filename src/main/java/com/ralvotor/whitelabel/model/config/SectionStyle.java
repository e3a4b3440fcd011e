/*
 * Fills the style base class from a JSON card style. Most keys fall back to the field's current
 * value, so the base class defaults apply when a key is missing. Some keys instead reset to a
 * fixed value (0, an empty string, null or false), whatever the base class holds. The no-argument
 * constructor keeps every base default, with enabled true.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * A card style read from the design config, e.g. {"layout_type": "imageThenTitle",
 * "aspect_ratio": "16,9", "bg_color": "#FFFFFF", ...}. Switches are on only for 1.
 */
public class SectionStyle extends com.ralvotor.whitelabel.model.style.SectionStyle {

    /** Whether the style applies at all ("s"; on unless 0). */
    public boolean enabled = true;

    public SectionStyle() {
    }

    public SectionStyle(JSONObject json) {
        // Unlike the other switches, "s" defaults to 1, so a style object without it is enabled.
        enabled = json.optInt("s", 1) == 1;
        margins = LinkedFeedItem.readFloats(json.optJSONArray("margins"));
        // The base default is an empty string, but a parsed style without "aspect_ratio" gets
        // "4,3".
        aspectRatio = json.optString("aspect_ratio", "4,3");
        layoutType = json.optString("layout_type", layoutType);
        backgroundColor = json.optString("bg_color", backgroundColor);
        titleColor = json.optString("title_color", titleColor);
        titleTextSize = (float) json.optDouble("title_text_size", titleTextSize);
        // A missing key gives 0, which the base class documents as keeping the layout's own line
        // count.
        titleMaxLines = json.optInt("title_max_lines");
        headlineColor = json.optString("headline_color", headlineColor);
        headlineSize = (float) json.optDouble("headline_size", headlineSize);
        descriptionColor = json.optString("description_color", descriptionColor);
        descriptionTextSize = (float) json.optDouble("description_text_size", descriptionTextSize);
        bylineTextSize = (float) json.optDouble("byline_text_size", bylineTextSize);
        // Title and image default to shown. Every other show_ flag needs an explicit 1.
        showTitle = json.optInt("show_title", 1) == 1;
        showDescription = json.optInt("show_description") == 1;
        showByline = json.optInt("show_byline") == 1;
        showDate = json.optInt("show_date") == 1;
        showCategory = json.optInt("show_category") == 1;
        showCategoryButton = json.optInt("show_category_button") == 1;
        showAuthor = json.optInt("show_author") == 1;
        showBookmark = json.optInt("show_bookmark") == 1;
        showImage = json.optInt("show_image", 1) == 1;
        // These geometry values reset to 0 when missing. For corner_radius that keeps the layout's
        // radius, and for elevation it draws the card flat.
        cornerRadius = (float) json.optDouble("corner_radius", 0);
        itemWidth = (float) json.optDouble("item_width", 0);
        height = (float) json.optDouble("height", 0);
        elevation = (float) json.optDouble("elevation", 0);
        shadowRadius = (float) json.optDouble("shadow_radius", 0);
        // Both arrays are replaced with whatever readFloats returns, so the base class's four-zero
        // arrays do not survive parsing.
        posterCornerRadii = LinkedFeedItem.readFloats(json.optJSONArray("poster_corner_radii"));
        detailsCornerRadii = LinkedFeedItem.readFloats(json.optJSONArray("details_corner_radii"));
        titleAlignment = json.optString("title_alignment");
        descriptionAlignment = json.optString("description_alignment");
        categoryGravity = json.optString("category_gravity");
        categoryColor = json.optString("category_color", categoryColor);
        categoryTextSize = (float) json.optDouble("category_text_size", categoryTextSize);
        dateColor = json.optString("date_color", dateColor);
        dateTextSize = (float) json.optDouble("date_text_size", dateTextSize);
        ratingColor = json.optString("rating_color", ratingColor);
        // The explicit null default keeps listMarker null, meaning no marker, when the key is
        // missing.
        listMarker = json.optString("list_marker", null);
        imageUrl = json.optString("image_url");
        playIconStyle = json.optString("play_icon_style");
        playIconSize = json.optString("play_icon_size");
        playIconPosition = json.optString("play_icon_position");
        playIconX = json.optString("play_icon_x");
        playIconY = json.optString("play_icon_y");
        JSONObject separatorJson = json.optJSONObject("separator");
        // A separator exists only when the config gives one. The object is built before "color" is
        // read, so its default colour is what a missing "color" falls back to.
        if (separatorJson != null) {
            separator = new Separator();
            separator.enabled = separatorJson.optInt("s") == 1;
            separator.color = separatorJson.optString("color", separator.color);
            separator.margins = LinkedFeedItem.readFloats(separatorJson.optJSONArray("margins"));
        }
    }
}
