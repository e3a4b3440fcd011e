/*
 * Binds the title and a tap listener that starts WebViewActivity with the section's url as the
 * "url" extra.
 */
package com.ralvotor.whitelabel.misc;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.WebViewActivity;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;

/**
 * A home row of the publisher's own: its title; a tap opens its link in the app's web view.
 */
public class MiscCardBinder {

    private final Context context;

    public MiscCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, Section section) {
        ((TextView) itemView.findViewById(R.id.cardTitle)).setText(section.title);
        // The listener captures this bind's section, so binding the view again replaces it.
        itemView.setOnClickListener(v -> {
            // A section without a valid url makes the tap do nothing.
            if (Helper.isValidString(section.url))
                context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", section.url));
        });
    }
}
