/*
 * Reads the live TV switch and stream URL; a missing url becomes an empty string, not null.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The live TV stream: {"s": 1, "url": "..."}.
 */
public class LiveTvConfig {

    public boolean enabled;
    public String url;

    public LiveTvConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
        url = json.optString("url");
    }
}
