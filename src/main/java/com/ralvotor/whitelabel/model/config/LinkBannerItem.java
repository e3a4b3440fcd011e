/*
 * Adds nothing to LinkedFeedItem, which reads all of the row's fields; SectionTypeConfig builds it
 * for "web_link_banner".
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * A home row ("web_link_banner") whose image opens linkUrl.
 */
public class LinkBannerItem extends LinkedFeedItem {

    public LinkBannerItem(JSONObject json) {
        super(json);
    }
}
