/*
 * Turns one home-feed row into its section object and an optional design. The type is read first
 * because sectionFor uses it to pick the Section subclass. The design is parsed on its own and
 * does not depend on the type.
 */
package com.ralvotor.whitelabel.model.config;

import com.ralvotor.whitelabel.model.LinkedFeedItem;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.model.sections.BannerSection;
import com.ralvotor.whitelabel.model.sections.EpaperSection;

import org.json.JSONObject;

/**
 * One row of the home feed: its type, the section it shows (of the class its type needs) and
 * the design of that section (null when the row has no "design").
 */
public class SectionTypeConfig {

    public String type;
    public Section section;
    public FeedConfig sectionConfig;

    public SectionTypeConfig(JSONObject item) {
        type = item.optString("type");
        section = sectionFor(type, item);
        if (item.has("design"))
            sectionConfig = new FeedConfig(item.optJSONObject("design"));
    }

    /**
     * Several types share AdItem. Any unlisted type, including the empty string from a missing
     * "type", falls back to a plain Section. For example, "fabrication" yields an EpaperSection,
     * while "epaper" yields an AdItem.
     */
    private static Section sectionFor(String type, JSONObject item) {
        switch (type) {
            case "web_link_banner":
                return new LinkBannerItem(item);
            case "custom_cat":
                return new CustomCategoryItem(item);
            case "epaper":
            case "livetv":
            case "notification_hub":
            case "horoscope_banner":
            case "popularPost":
                return new AdItem(item);
            case "image_group":
                return new ImageGroupItem(item);
            case "banner_card":
                return new BannerSection(item);
            case "fabrication":
                return new EpaperSection(item);
            default:
                return new Section(item);
        }
    }
}
