/*
 * Adds nothing to LinkedFeedItem. SectionTypeConfig builds it for rows of type "fabrication", not
 * "epaper".
 */
package com.ralvotor.whitelabel.model.sections;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * The e-paper row of the home feed; it carries the margins and min height of its card.
 */
public class EpaperSection extends LinkedFeedItem {

    public EpaperSection(JSONObject json) {
        super(json);
    }
}
