/*
 * bind hides the row and asks the weather endpoint for the chosen city through ApiClient. It fills
 * and reveals the row only from a successful answer, so a failed request leaves the row hidden.
 */
package com.ralvotor.whitelabel.weather;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.chittinews.R;
import com.ralvotor.whitelabel.model.AppConfig;
import com.ralvotor.whitelabel.model.Section;
import com.ralvotor.whitelabel.other.helper.Helper;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The home weather row: the current weather of the reader's city ("CITY" in this class's
 * preference file), or of AppConfig.weatherCity. The row is hidden while nothing is loaded.
 */
public class WeatherCardBinder {

    private final Context context;

    public WeatherCardBinder(Context context) {
        this.context = context;
    }

    public void bind(View itemView, String city, Section section) {
        // Hidden first, so a reused row shows nothing from an earlier bind until this answer
        // arrives.
        itemView.setVisibility(View.GONE);
        TextView title = itemView.findViewById(R.id.cardTitle);
        TextView text = itemView.findViewById(R.id.cardText);
        ImageView icon = itemView.findViewById(R.id.cardImage);
        title.setText(section.title);
        // The city is appended to the endpoint URL as it is; an empty or invalid city falls back
        // to AppConfig.weatherCity.
        String url = AppConfig.currentWeatherUrl + (Helper.isValidString(city) ? city : AppConfig.weatherCity);
        ApiClient.getInstance(context).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The answer needs both a true status and a data object; otherwise the row stays
                // hidden.
                if (!response.optBoolean("status") || data == null)
                    return;
                title.setText(section.title + " · " + data.optString("city"));
                // Missing fields read as 0 or empty. For example, temperature 31, condition Cloudy
                // and humidity 70 give "31°C, Cloudy" and then "Humidity 70%".
                text.setText(data.optInt("temperature") + "°C, " + data.optString("condition")
                        + "\nHumidity " + data.optInt("humidity") + "%");
                if (Helper.isValidString(data.optString("icon")))
                    Picasso.with(context).load(data.optString("icon")).into(icon);
                itemView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }
}
