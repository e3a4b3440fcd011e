/*
 * Adds webUrl to the linked-item fields. optString gives an empty string when "web_url" is
 * missing, so webUrl is never null after construction.
 */
package com.ralvotor.whitelabel.model.sections;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * A banner row: its image when that is a valid URL, else the page at webUrl in a web view.
 */
public class BannerSection extends LinkedFeedItem {

    public String webUrl = "";

    public BannerSection(JSONObject json) {
        super(json);
        webUrl = json.optString("web_url");
    }
}
