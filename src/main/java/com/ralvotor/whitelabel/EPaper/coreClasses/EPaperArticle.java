package com.ralvotor.whitelabel.EPaper.coreClasses;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One e-paper issue of a collection. A price that is not a number above 0 means free, and an
 * image URL of "false" means no cover.
 */
public class EPaperArticle implements Serializable {

    private String documentId;
    private String title;
    private String category;
    private String price;
    private String date;
    private String imageUrl;

    public EPaperArticle(JSONObject json) {
        documentId = json.optString("document_id");
        title = json.optString("title");
        category = json.optString("category");
        price = json.optString("price");
        date = json.optString("date");
        imageUrl = json.optString("image_url");
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
