/*
 * bind hides the row, colours it from the feed's default style, and sets a click that opens the
 * details screen. It then requests the daily horoscope and reveals the row when a first sign
 * arrives. The context must be an Activity, since the click casts it to start the details screen
 * for a result.
 */
package com.ralvotor.whitelabel.Horoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.config.FeedConfig;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home horoscope row: today's prediction for the first sign, in the row design's colours.
 * A tap opens the predictions of every sign (for result 103). Hidden while nothing is loaded.
 */
public class HoroscopeCardBinder {

    private final Context context;

    public HoroscopeCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, FeedConfig config) {
        // Hidden first, so a rebound row does not show earlier text before the new answer arrives.
        itemView.setVisibility(View.GONE);
        TextView title = itemView.findViewById(R.id.cardTitle);
        TextView text = itemView.findViewById(R.id.cardText);
        // With no config, the layout's own colours stay.
        if (config != null) {
            itemView.setBackgroundColor(Color.parseColor(config.defaultStyle.backgroundColor));
            title.setTextColor(Color.parseColor(config.defaultStyle.titleColor));
        }
        itemView.setOnClickListener(v -> {
            Activity activity = (Activity) context;
            activity.startActivityForResult(new Intent(activity, HoroscopeDetailsActivity.class), 103);
            // The details screen slides in from the bottom.
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.bottom_up);
        });
        ApiClient.getInstance(context).requestJson(AppConfig.dailyHoroscopeUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray signs = response.optJSONArray("data");
                // A false status or a missing or empty "data" array returns early, and the row
                // stays hidden.
                if (!response.optBoolean("status") || signs == null || signs.length() == 0)
                    return;
                JSONObject sign = signs.optJSONObject(0);
                // Example: sign "Aries" and a date d give the title "Aries · d"; the body is that
                // sign's prediction.
                title.setText(sign.optString("sign") + " · " + sign.optString("date"));
                text.setText(sign.optString("prediction"));
                itemView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            // A failed request does nothing, so the row stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }
}
