/*
 * Shows a single centred message as its whole layout and reports the screen to tracking with the
 * opener's name appended.
 */
package com.ralvotor.whitelabel.kotlinFiles.epaper;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.other.helper.TrackingHelper;

/**
 * The e-paper subscription screen, opened from a slider with "screen_name", the screen it was
 * opened from.
 */
public class SubscribeEpaperCollection extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Subscribe to the e-paper");
        setContentView(message);
        // A missing "screen_name" extra is appended as the text "null".
        TrackingHelper.getInstance(this).trackScreen("SubscribeEpaperCollection from " + getIntent().getStringExtra("screen_name"), this);
    }
}
