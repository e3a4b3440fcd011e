/*
 * Reads the per-category design list into two parallel lists, where index i of rules is the design
 * for the id at index i of categoryIds.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Feed designs for particular categories: {"s": 1, "items": [{"cid": "12", "design": {...}}]}.
 * rules runs parallel to categoryIds.
 */
public class CategoryRules {

    public boolean enabled;
    public ArrayList<String> categoryIds = new ArrayList<>();
    public ArrayList<FeedConfig> rules = new ArrayList<>();

    public CategoryRules(JSONObject json) {
        enabled = json.optInt("s") == 1;
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Skipping non-object entries before either add keeps both lists the same length.
            if (item == null)
                continue;
            categoryIds.add(item.optString("cid"));
            // A rule without "design" gets a FeedConfig built from an empty object.
            rules.add(new FeedConfig(FeatureConfig.object(item, "design")));
        }
    }
}
