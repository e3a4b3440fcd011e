/*
 * Sets up the toolbar with an up arrow and marks the result OK at once. It then requests the daily
 * horoscope and inflates one text row per sign into the cardList LinearLayout. The message view
 * shows when the answer yields no rows or the request fails.
 */
package com.ralvotor.whitelabel.Horoscope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.commonActivites.BaseActivity;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's horoscope for every sign. Returns RESULT_OK, so the feed that opened it redraws its
 * horoscope row.
 */
public class HoroscopeDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscope);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Horoscope");
        // Set before loading, so leaving at any time, even before the answer or after a failure,
        // reports RESULT_OK.
        setResult(RESULT_OK);
        LinearLayout list = findViewById(R.id.cardList);
        TextView message = findViewById(R.id.errorTV);
        ApiClient.getInstance(this).requestJson(AppConfig.dailyHoroscopeUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray signs = response.optJSONArray("data");
                // The status and data checks are in the loop condition, so a false status or
                // missing array adds no rows.
                for (int i = 0; response.optBoolean("status") && signs != null && i < signs.length(); i++) {
                    JSONObject sign = signs.optJSONObject(i);
                    // Inflating against list with attach false applies the list's layout params;
                    // the row is then added explicitly.
                    TextView row = (TextView) LayoutInflater.from(HoroscopeDetailsActivity.this).inflate(R.layout.item_card_line, list, false);
                    // Each row holds two lines: the sign's name, then its prediction.
                    row.setText(sign.optString("sign") + "\n" + sign.optString("prediction"));
                    list.addView(row);
                }
                // The message depends only on the row count, so it also shows when the answer is
                // well formed but empty.
                message.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves the list empty and shows the message.
                message.setVisibility(View.VISIBLE);
            }
        }, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, which returns the result set earlier.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
