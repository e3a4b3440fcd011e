package com.ralvotor.whitelabel.Cricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home cricket row: the recent matches with their results; tapping a match loads its full
 * details (the scorecard) under the list. The row is hidden while no match is loaded.
 */
public class CricketCardBinder {

    private final Context context;

    public CricketCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, Section section) {
        itemView.setVisibility(View.GONE);
        ((TextView) itemView.findViewById(R.id.cardTitle)).setText(section.title);
        LinearLayout list = itemView.findViewById(R.id.cardList);
        TextView detail = itemView.findViewById(R.id.cardDetail);
        detail.setVisibility(View.GONE);
        ApiClient.getInstance(context).requestJson(AppConfig.recentMatchesUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray matches = response.optJSONArray("data");
                if (!response.optBoolean("status") || matches == null || matches.length() == 0)
                    return;
                list.removeAllViews();
                for (int i = 0; i < matches.length(); i++) {
                    JSONObject match = matches.optJSONObject(i);
                    TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_card_line, list, false);
                    row.setText(match.optString("title") + "\n" + match.optString("status"));
                    row.setOnClickListener(v -> showMatch(match.optString("id"), detail));
                    list.addView(row);
                }
                itemView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    private void showMatch(String matchId, TextView detail) {
        ApiClient.getInstance(context).requestJson(AppConfig.fullMatchDetailsUrl + matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject match = response.optJSONObject("data");
                if (response.optBoolean("status") && match != null) {
                    detail.setText(match.optString("title") + ": " + match.optString("scorecard"));
                    detail.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }
}
