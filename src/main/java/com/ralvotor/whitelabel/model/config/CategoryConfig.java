/*
 * Reads an on/off switch and its title from one JSON object; a missing "s" disables it, and a
 * missing title gives "".
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * A switch with a title, e.g. {"s": 1, "title": "Your Topics"}. Only "s" equal to 1 turns it on.
 */
public class CategoryConfig {

    private boolean enabled;
    private String title;

    public CategoryConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
        title = json.optString("title");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }
}
