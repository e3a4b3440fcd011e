/*
 * Holds the card drawing settings that the config class of the same name fills from JSON. Every
 * field is public and mutable, so a style built in code can be adjusted one field at a time.
 */
package com.ralvotor.whitelabel.model.style;

/**
 * How the cards of a section are drawn. The defaults keep a card drawable when a style is built
 * in code: an "imageThenTitle" layout in black on white.
 */
public class SectionStyle {

    /** left, top, right, bottom */
    public float[] margins = new float[4];
    /** "w,h" */
    public String aspectRatio = "";
    /** "imageThenTitle", "titleThenImage", "titleOnImage", "titleOnImageGrad", "banner",
     * "leftImageBanner", "rightImageBanner" or "movieReview". */
    public String layoutType = "imageThenTitle";
    /**
     * The config parser keeps these colours and sizes whenever their key is missing.
     */
    public String backgroundColor = "#FFFFFF";
    public String titleColor = "#000000";
    public float titleTextSize = 16;
    /** 0 leaves the layout's own line count. */
    public int titleMaxLines;
    /** The headline, where a card shows both a headline and a summary in title style. */
    public String headlineColor = "#000000";
    public float headlineSize = 16;
    public String descriptionColor = "#000000";
    public float descriptionTextSize = 14;
    public float bylineTextSize = 12;
    /**
     * Only the title and the image are shown by default; every other part is off until set.
     */
    public boolean showTitle = true;
    public boolean showDescription;
    public boolean showByline;
    public boolean showDate;
    public boolean showCategory;
    public boolean showCategoryButton;
    public boolean showAuthor;
    public boolean showBookmark;
    public boolean showImage = true;
    /** 0 keeps the layout's radius. */
    public float cornerRadius;
    /**
     * itemWidth and height stay 0 unless set; the parser also resets them to 0 when their keys are
     * missing.
     */
    public float itemWidth;
    public float height;
    /** 0 draws the card flat. */
    public float elevation;
    public float shadowRadius;
    /** Corner radii (left-top, right-top, right-bottom, left-bottom) of a review card's poster and details. */
    public float[] posterCornerRadii = new float[4];
    /**
     * Uses the same corner order as posterCornerRadii.
     */
    public float[] detailsCornerRadii = new float[4];
    /** "l", "c" or "r"; empty leaves the gravity unchanged. */
    public String titleAlignment = "";
    public String descriptionAlignment = "";
    public String categoryGravity = "";
    public String categoryColor = "#000000";
    public float categoryTextSize = 12;
    public String dateColor = "#757575";
    public float dateTextSize = 12;
    public String ratingColor = "#FFA000";
    /** "bullet" or "number" before each title; null for none. */
    public String listMarker;
    /**
     * The image URL and play icon settings are strings; the parser turns missing keys into empty
     * strings.
     */
    public String imageUrl = "";
    public String playIconStyle = "";
    public String playIconSize = "";
    public String playIconPosition = "";
    public String playIconX = "";
    public String playIconY = "";
    /** null when the cards have no separator. */
    public Separator separator;

    /**
     * enabled starts false. The parser keeps the default color when the separator object has no
     * "color".
     */
    public static class Separator {
        public boolean enabled;
        public String color = "#E0E0E0";
        public float[] margins = new float[4];
    }
}
