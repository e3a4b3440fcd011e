package com.ralvotor.whitelabel.EPaper.coreClasses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An e-paper collection: its own issues and, optionally, sub-collections of the same shape.
 */
public class EPaperCollection implements Serializable {

    private String title;
    private ArrayList<EPaperArticle> articles = new ArrayList<>();
    private ArrayList<EPaperCollection> subCollections;

    public EPaperCollection(JSONObject json) {
        title = json.optString("title");
        JSONArray items = json.optJSONArray("articles");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null)
                articles.add(new EPaperArticle(item));
        }
        // Stays null when the collection has no "collections" array.
        JSONArray subs = json.optJSONArray("collections");
        if (subs != null) {
            subCollections = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null)
                    subCollections.add(new EPaperCollection(sub));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<EPaperArticle> getArticles() {
        return articles;
    }

    /** null when the collection has no sub-collections. */
    public ArrayList<EPaperCollection> getSubCollections() {
        return subCollections;
    }
}
