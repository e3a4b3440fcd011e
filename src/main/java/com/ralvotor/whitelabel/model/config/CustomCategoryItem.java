/*
 * Builds the linked row through LinkedFeedItem, then parses its "custom_cat" object into a full
 * Section, subsections included, with Section's JSON constructor.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;
import com.ralvotor.whitelabel.model.Section;

import org.json.JSONObject;

/**
 * A home row ("custom_cat") whose image opens a category given in full by the config.
 */
public class CustomCategoryItem extends LinkedFeedItem {

    /** null when the config gives no "custom_cat" object. */
    public Section customCategory;

    public CustomCategoryItem(JSONObject json) {
        super(json);
        JSONObject category = json.optJSONObject("custom_cat");
        // optJSONObject also gives null when "custom_cat" is not an object, which leaves
        // customCategory null.
        if (category != null)
            customCategory = new Section(category);
    }
}
