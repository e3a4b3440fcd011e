/*
 * Reads an "image_group" home row. The Section fields come from the superclass constructor first;
 * then each object in "entries" becomes an ImageGroupEntry, in config order.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;
import com.ralvotor.whitelabel.model.Section;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A home row ("image_group") of images side by side, each opening its own screen.
 */
public class ImageGroupItem extends Section {

    public ArrayList<ImageGroupEntry> entries = new ArrayList<>();

    public ImageGroupItem(JSONObject json) {
        super(json);
        JSONArray items = json.optJSONArray("entries");
        // The null check in the loop condition lets a missing "entries" leave the list empty.
        // Non-object elements are skipped, so entries can be shorter than the array.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null)
                entries.add(new ImageGroupEntry(item));
        }
    }

    public static class ImageGroupEntry {
        private String imageUrl;
        /** "epaper" or "livetv" */
        private String type;
        public float[] margins;
        public int height;

        ImageGroupEntry(JSONObject json) {
            imageUrl = json.optString("image_url");
            type = json.optString("type");
            margins = LinkedFeedItem.readFloats(json.optJSONArray("margins"));
            // A missing height reads as 0, and a missing image_url or type reads as an empty
            // string.
            height = json.optInt("height");
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getType() {
            return type;
        }
    }
}
