/*
 * Holds the font map used by TitleTextView.font. null means the map is not built yet, and font
 * creates it on first use.
 */
package com.ralvotor.whitelabel.other.Textviews;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets for the config in use. Clearing the field (a new config was
 * parsed) makes the next reader load them again.
 */
public class TextLayoutCache {
    public static HashMap<String, Typeface> cache = null;
}
