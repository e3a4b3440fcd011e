/*
 * String constants only. ContentActivity matches its "content" extra against ABOUT_US,
 * PRIVACY_POLICY and TERMS_OF_USE and also uses the label as the screen title, so changing one of
 * these texts changes what that screen finds. In CHOOSE_CATEGORIES, index 19 falls on the opening
 * bracket, so "(your feed)" is the smaller hint.
 */
package com.ralvotor.whitelabel.model;

/**
 * Row labels of the settings menu (taps are matched by label, so each is distinct) and the file
 * names under which the configured logos are stored.
 */
public class MenuLabels {

    /** Characters from index 19 on are drawn smaller, as a hint below the label. */
    public static final String CHOOSE_CATEGORIES = "Choose Categories  (your feed)";
    public static final String HEADER_GENERAL = "General";
    public static final String CLEAR_CACHE = "Clear Cache";
    public static final String CLEAR_BOOKMARKS = "Clear Bookmarks";
    public static final String CLEAR_OFFLINE_DATA = "Clear Offline Data";
    public static final String CHOOSE_LANGUAGE = "Choose Language";
    public static final String HEADER_SUPPORT = "Support";
    public static final String SEND_FEEDBACK = "Send Feedback";
    public static final String SHARE_APP = "Share App";
    public static final String RATE_APP = "Rate App";
    public static final String HEADER_ABOUT = "About";
    public static final String ABOUT_US = "About Us";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String TERMS_OF_USE = "Terms of Use";
    public static final String CONTENT_PAGE = "Content Page";

    public static final String epaperLogoFile = "epaper_logo.png";
    public static final String menuNormalLogoFile = "menu_normal_logo.png";
    public static final String menuFluxLogoFile = "menu_flux_logo.png";
    public static final String menuNewsPaperLogoFile = "menu_newspaper_logo.png";
    public static final String headerLogoFile = "header_logo.png";
}
