/*
 * Reads the language picker's switch and the languages it offers, in config order.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.FeedActivities.LanguageItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Whether the user may choose the app's language, and the languages offered:
 * {"s": 1, "languages": [{"code": "hi", "name": "Hindi"}, ...]}.
 */
public class LanguageConfig {

    public boolean enabled;
    public ArrayList<LanguageItem> languages = new ArrayList<>();

    public LanguageConfig(JSONObject json) {
        enabled = json.optInt("s") == 1;
        JSONArray list = json.optJSONArray("languages");
        // A missing "languages" array leaves the list empty, and non-object elements are skipped.
        // A language without "code" or "name" gets an empty string for that part.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject language = list.optJSONObject(i);
            if (language != null)
                languages.add(new LanguageItem(language.optString("code"), language.optString("name")));
        }
    }
}
