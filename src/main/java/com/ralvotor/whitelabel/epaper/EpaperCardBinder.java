/*
 * Sets the row title and a tap listener that opens the e-paper. The context is cast to Activity on
 * each tap, so the binder must be built with an activity.
 */
package com.ralvotor.whitelabel.epaper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;

/**
 * The home e-paper row: the section's title; a tap opens the e-paper.
 */
public class EpaperCardBinder {

    private final Context context;

    public EpaperCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, Section section) {
        ((TextView) itemView.findViewById(R.id.cardTitle)).setText(section.title);
        itemView.setOnClickListener(v -> Helper.openEpaper((Activity) context));
    }
}
