/*
 * Builds the title setting from the whole premium object, not just its "title" value, and only
 * when that key is present.
 */
package com.ralvotor.whitelabel.model;

import android.content.Context;

import com.ralvotor.whitelabel.model.config.CategoryConfig;

import org.json.JSONObject;

/**
 * The "premium" (personal feed) settings of the config: {"s": 1, "title": "My Stories"}.
 */
public class AppSettings {

    /** The personal feed's title; null when the config gives none. */
    public CategoryConfig titleConfig;

    public AppSettings(Context context, JSONObject premium) {
        if (premium.has("title"))
            titleConfig = new CategoryConfig(premium);
    }
}
