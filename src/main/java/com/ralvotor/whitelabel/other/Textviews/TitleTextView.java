/*
 * Sets the title font in the constructor and provides font, the cached asset-font loader that
 * BylineTextView also uses.
 */
package com.ralvotor.whitelabel.other.Textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A card title, set in the app's title font (assets/fonts/titlefont.ttf) when the app ships one.
 */
public class TitleTextView extends AppCompatTextView {

    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = font(context, "fonts/titlefont.ttf");
        if (font != null)
            setTypeface(font);
    }

    /**
     * The asset font at path, loaded once per config; null when the app has no such asset.
     */
    static Typeface font(Context context, String path) {
        // The map is created on first use because setting the static field back to null is how a
        // new config forces fonts to reload.
        if (TextLayoutCache.cache == null)
            TextLayoutCache.cache = new HashMap<>();
        // The check uses containsKey rather than a null test, so a missing asset is cached as null
        // and not retried until the cache is cleared.
        if (!TextLayoutCache.cache.containsKey(path)) {
            Typeface font = null;
            try {
                font = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                // No such asset: the default typeface stays.
            }
            TextLayoutCache.cache.put(path, font);
        }
        return TextLayoutCache.cache.get(path);
    }
}
