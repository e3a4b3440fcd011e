package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * Whether the user may choose the app's language: {"s": 1}.
 */
public class LanguageConfig {

    public boolean enabled;

    public LanguageConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
    }
}
