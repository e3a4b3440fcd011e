/*
 * Applies the cached text font in the constructor. The one-argument constructor delegates with
 * null attrs, so both construction paths set the font.
 */
package com.ralvotor.whitelabel.other.Textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A card's byline and date, set in the app's text font (assets/fonts/desctext.ttf) when the app
 * ships one.
 */
public class BylineTextView extends AppCompatTextView {

    public BylineTextView(Context context) {
        this(context, null);
    }

    public BylineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = TitleTextView.font(context, "fonts/desctext.ttf");
        // When the asset is missing, font returns null and the inherited typeface stays.
        if (font != null)
            setTypeface(font);
    }
}
