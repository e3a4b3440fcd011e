/*
 * Reads the optional brief and default card styles from "cell_styles" into one CellStyles holder,
 * which always exists even when both styles are null.
 */
package com.ralvotor.whitelabel.model.config;

import org.json.JSONObject;

/**
 * The card styles of the brief (swipe) view, read from the design config's "cell_styles":
 * {"brief": {...}, "default": {...}}. Either style is null when not given.
 */
public class AppConfig {

    public CellStyles cellStyles = new CellStyles();

    public AppConfig(JSONObject design) {
        // A missing "cell_styles" becomes an empty object, so both has checks fail and both styles
        // stay null.
        JSONObject styles = FeatureConfig.object(design, "cell_styles");
        if (styles.has("brief"))
            cellStyles.briefStyle = new CellStyle(styles.optJSONObject("brief"));
        if (styles.has("default"))
            cellStyles.defaultStyle = new CellStyle(styles.optJSONObject("default"));
    }

    public static class CellStyles {
        public CellStyle briefStyle;
        public CellStyle defaultStyle;
    }
}
