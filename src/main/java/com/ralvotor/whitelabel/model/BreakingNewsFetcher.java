/*
 * Requests breaking news for the selected language from the server as soon as it is constructed,
 * and reports back through BreakingNewsListener. The URL joins the breaking news endpoint, the
 * stored language and the stored "breaking_sent_on" value. A successful response is saved to
 * preferences together with the time it arrived.
 */
package com.ralvotor.whitelabel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvotor.whitelabel.FeedActivities.ChooseLanguage;
import com.ralvotor.whitelabel.other.network.ApiClient;
import com.ralvotor.whitelabel.other.fcm.fcmNotification.MyFirebaseMessagingService;
import com.ralvotor.whitelabel.other.helper.Helper;

import org.json.JSONObject;

public class BreakingNewsFetcher {

    private Context context;
    private String breakingNewsJson = "";
    private SharedPreferences prefs;

    /**
     * Constructing the object starts the request at once. There is no separate start call.
     */
    public BreakingNewsFetcher(Context context,BreakingNewsListener breakingNewsListener) {
        this.context = context;
        if (prefs == null)
            prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);

        // Fetch the breaking news from the server
        this.fetchBreakingNews(breakingNewsListener);

    }

    /**
     * Returns the field's current value. The field is only updated inside the response callback,
     * so on first use the returned value is the empty string it started with.
     */
    public String fetchBreakingNews(final BreakingNewsListener breakingNewsListener) {
        String selLanguage = "";
            try {
                selLanguage = Helper.readPreference(context, ChooseLanguage.class.getName(), "SELECTED_LANGUAGE_KEY");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // With no stored language, the value returned by the native helper is used as the
            // language segment.
            if(selLanguage == null || TextUtils.isEmpty(selLanguage)) {
                selLanguage = Helper.stringFromJNI("chittinews");
            }
        String sentOn=Helper.readPreference(context, MyFirebaseMessagingService.class.getName(), "breaking_sent_on");
        // For example, language "en" and sent-on "123" give breakingNewsUrl + "en/123".
        String url = AppConfig.breakingNewsUrl + selLanguage + "/" + sentOn;

        ApiClient.getInstance(context).requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(response != null)
                    {
                        // When status is false or missing, neither listener method is called.
                        if (response.optBoolean("status")) {
                            breakingNewsJson = response.toString();
                            Helper.savePreference(context, NewsDataStore.class.getSimpleName(), "BREAKING_NEWS_SAVED_DATA", response.toString());
                            // commit writes the timestamp synchronously, before the listener is
                            // told.
                            prefs.edit().putLong("BREAKING_NEWS_RESPONSE_TIME", System.currentTimeMillis()).commit();
                            breakingNewsListener.onBreakingNewsLoaded(breakingNewsJson);
                        }
                    }
                    else {
                        // A null response and a failure while handling the response are both
                        // reported as errors.
                        breakingNewsListener.onBreakingNewsError();
                    }
                }
                catch (Exception e){
                    breakingNewsListener.onBreakingNewsError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                breakingNewsListener.onBreakingNewsError();
            }
        },false);

        return breakingNewsJson;
    }

    public interface BreakingNewsListener {

        public void onBreakingNewsLoaded(String breakingNewsJson);

        void onBreakingNewsError();
    }
}
