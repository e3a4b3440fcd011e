/*
 * Makes its text bold at construction by keeping the current typeface family and adding
 * Typeface.BOLD. Only the layout constructor exists.
 */
package com.ralvotor.whitelabel.other.Textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The bold text of the poll share card (its question).
 */
public class PollBoldTextView extends AppCompatTextView {

    public PollBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
