/*
 * Parses the "design" object once into typed parts: base colours, theme, card, header, tab, logos,
 * one FeedConfig per content type, category rules, the home layout, the e-paper listing and the
 * brief card styles. Required parts go through FeatureConfig.object, so a missing key yields an
 * empty object and that part's defaults. Optional parts (button, logoConfig, category_rules) are
 * built only when their key exists and stay null otherwise. The nested classes have
 * package-private constructors, so only this package builds them. HomeConfig also fixes the tables
 * that map a home row's type or design type to an adapter view type.
 */
package com.ralvotor.whitelabel.model.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's look, read from the "design" object of the config. Colours are "#RRGGBB" strings and
 * default to valid values, since callers parse them unguarded.
 */
public class DesignConfig {

    public String appBackgroundColor;
    public String backgroundColor;
    public String listBackgroundColor;
    public Theme theme;
    /** null when the config has no "button". */
    public ButtonTheme buttonTheme;
    public CardStyle cardStyle;
    public HeaderConfig headerConfig;
    public TabStyle tabConfig;
    /** null when the config has no "logoConfig". */
    public LogoConfig logoConfig;
    /** Feed designs by content type; "news" is the default for every other type. */
    public FeedConfig newsFeedConfig;
    public FeedConfig videoFeedConfig;
    public FeedConfig photoFeedConfig;
    public FeedConfig audioFeedConfig;
    public FeedConfig reviewFeedConfig;
    /** null when the config has no "category_rules". */
    public CategoryRules categoryRules;
    public HomeConfig homeConfig;
    public EpaperListing epaperListing;
    /** The card styles of the brief story pages ("cell_styles"). */
    public AppConfig cellConfig;

    public DesignConfig(Context context, JSONObject design) {
        appBackgroundColor = design.optString("app_bg_color", "#FFFFFF");
        backgroundColor = design.optString("bg_color", "#FFFFFF");
        listBackgroundColor = design.optString("list_bg_color", "#FFFFFF");
        // Each FeatureConfig.object call turns a missing key into {}, so these parts are never
        // null.
        theme = new Theme(FeatureConfig.object(design, "theme"));
        // Only the presence of "button" is checked; when present, its colours override the
        // inherited ones key by key.
        if (design.has("button"))
            buttonTheme = new ButtonTheme(design.optJSONObject("button"));
        cardStyle = new CardStyle(FeatureConfig.object(design, "card"));
        headerConfig = new HeaderConfig(FeatureConfig.object(design, "header"));
        tabConfig = new TabStyle(FeatureConfig.object(design, "tab"));
        if (design.has("logoConfig"))
            logoConfig = new LogoConfig(design.optJSONObject("logoConfig"));
        // Each content type reads its own key. A missing key gives a FeedConfig built from {}, not
        // a copy of the news design.
        newsFeedConfig = new FeedConfig(FeatureConfig.object(design, "news"));
        videoFeedConfig = new FeedConfig(FeatureConfig.object(design, "videos"));
        photoFeedConfig = new FeedConfig(FeatureConfig.object(design, "photos"));
        audioFeedConfig = new FeedConfig(FeatureConfig.object(design, "audio"));
        reviewFeedConfig = new FeedConfig(FeatureConfig.object(design, "review"));
        // Without "category_rules" the field stays null, so readers must check it before looking
        // up a category.
        if (design.has("category_rules"))
            categoryRules = new CategoryRules(design.optJSONObject("category_rules"));
        homeConfig = new HomeConfig(FeatureConfig.object(design, "home"));
        epaperListing = new EpaperListing(FeatureConfig.object(design, "epaper_listing"));
        // AppConfig reads "cell_styles" from the whole design object, not from a sub-object.
        cellConfig = new AppConfig(design);
    }

    public static class Theme {
        public String primaryColor;

        Theme(JSONObject json) {
            // Colours default when the key is missing, e.g. no "primary_color" gives "#000000".
            primaryColor = json.optString("primary_color", "#000000");
        }
    }

    public static class CardStyle {
        public String cardBackgroundColor;

        CardStyle(JSONObject json) {
            cardBackgroundColor = json.optString("bg_color", "#FFFFFF");
        }
    }

    public static class HeaderConfig {
        public String backgroundColor;
        public String textColor;

        /**
         * The header falls back to black text on white when its keys are missing.
         */
        HeaderConfig(JSONObject json) {
            backgroundColor = json.optString("bg_color", "#FFFFFF");
            textColor = json.optString("text_color", "#000000");
        }
    }

    public static class TabStyle {
        public String backgroundColor;
        public String textColor;
        public String indicatorColor;
        public int textSize;
        public float height;

        TabStyle(JSONObject json) {
            backgroundColor = json.optString("bg_color", "#FFFFFF");
            textColor = json.optString("text_color", "#000000");
            indicatorColor = json.optString("indicator_color", "#000000");
            // text_size is read as an int, so a fractional value is truncated (14.5 gives 14);
            // height is read as a double and narrowed to float.
            textSize = json.optInt("text_size", 14);
            height = (float) json.optDouble("height", 44);
        }
    }

    /** Logo URLs; each is saved under its MenuLabels file name, and "" removes the saved file. */
    public static class LogoConfig {
        public String epaperLogo;
        public String menuNormalLogo;
        public String menuFluxLogo;
        public String menuNewsPaperLogo;
        public String headerLogo;

        LogoConfig(JSONObject json) {
            // A missing key yields "", the same as an explicit empty value.
            epaperLogo = json.optString("epaperLogo");
            menuNormalLogo = json.optString("menuNormalLogo");
            menuFluxLogo = json.optString("menuFluxLogo");
            menuNewsPaperLogo = json.optString("menuNewsPaperLogo");
            headerLogo = json.optString("headerLogo");
        }
    }

    /**
     * The home feed: one SectionTypeConfig per row of "items", in order, and the view type each
     * row type is drawn with (the values are mvp.FeedAdapter's view types).
     */
    public static class HomeConfig {
        public String backgroundColor;
        public ArrayList<SectionTypeConfig> sectionTypeConfigs = new ArrayList<>();
        /** null when the config has no "section_header"; then no home row has a header. */
        public HeaderStyle sectionHeader;
        /**
         * Keys are row types such as "weather". A type absent from the map has no entry, so a get
         * returns null.
         */
        private HashMap<String, Integer> viewTypesByFeedType = new HashMap<>();
        private HashMap<String, Integer> viewTypesBySectionType = new HashMap<>();

        HomeConfig(JSONObject json) {
            backgroundColor = json.optString("bg_color", "#FFFFFF");
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                // Rows keep the order of "items". Entries that are not objects are skipped, so
                // later rows move up one index.
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                    sectionTypeConfigs.add(new SectionTypeConfig(item));
            }
            if (json.has("section_header"))
                sectionHeader = new HeaderStyle(json.optJSONObject("section_header"));

            // By the row's type (Section.type).
            viewTypesByFeedType.put("category_detail", 0);
            for (String banner : new String[]{"web_link_banner", "custom_cat", "epaper", "livetv",
                    "notification_hub", "horoscope_banner", "popularPost"})
                viewTypesByFeedType.put(banner, 22);
            viewTypesByFeedType.put("image_group", 23);
            viewTypesByFeedType.put("banner_card", 24);
            viewTypesByFeedType.put("weather", 25);
            viewTypesByFeedType.put("horoscope", 26);
            viewTypesByFeedType.put("cricket", 29);
            viewTypesByFeedType.put("misc", 30);
            viewTypesByFeedType.put("epaper_collection", 32);
            viewTypesByFeedType.put("polls", 34);
            viewTypesByFeedType.put("my_feed", 42);
            viewTypesByFeedType.put("fabrication", 44);

            // By the row design's type (FeedConfig.type).
            viewTypesBySectionType.put("carousel", 1);
            viewTypesBySectionType.put("horizontal", 2);
            viewTypesBySectionType.put("zoomCarousel", 35);
            viewTypesBySectionType.put("pollSection", 37);
            viewTypesBySectionType.put("myFeedCarousel", 42);
            viewTypesBySectionType.put("zoomCarouselMyFeed", 43);
        }

        /**
         * Returns the live map, not a copy; a caller that puts into it changes lookups for every
         * later reader.
         */
        public HashMap<String, Integer> getViewTypesByFeedType() {
            return viewTypesByFeedType;
        }

        public HashMap<String, Integer> getViewTypesBySectionType() {
            return viewTypesBySectionType;
        }
    }

    public static class EpaperListing {
        /** The style of the native ads between e-paper issues. */
        public SectionStyle nativeAdStyle;

        EpaperListing(JSONObject json) {
            // A missing "native_ad_style" gives a SectionStyle built from {}.
            nativeAdStyle = new SectionStyle(FeatureConfig.object(json, "native_ad_style"));
        }
    }
}
