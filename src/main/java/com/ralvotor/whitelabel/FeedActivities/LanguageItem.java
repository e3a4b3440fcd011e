package com.ralvotor.whitelabel.FeedActivities;

/**
 * A language the app offers: its code (e.g. "hi") and the name shown for it. The no-argument
 * form is the blank header row.
 */
public class LanguageItem {

    private String code = "";
    private String displayName = "";

    public LanguageItem() {
    }

    public LanguageItem(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
