/*
 * Adds nothing to LinkedFeedItem; it only gives these app-screen rows their own type, built from
 * the same JSON.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;

import org.json.JSONObject;

/**
 * A home row whose image opens a screen of the app, named by its type ("epaper", "livetv",
 * "notification_hub", "horoscope_banner", "popularPost").
 */
public class AdItem extends LinkedFeedItem {

    public AdItem(JSONObject json) {
        super(json);
    }
}
