package com.ralvotor.whitelabel.other.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Sends the app's JSON requests through one Volley queue, built from the application context.
 */
public class ApiClient {

    private static ApiClient instance;

    private final RequestQueue requestQueue;

    private ApiClient(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null)
            instance = new ApiClient(context);
        return instance;
    }

    /**
     * GETs url and hands the parsed object to listener. shouldCache lets Volley answer a repeated
     * request from its cache; config, breaking news and polls pass false to always fetch fresh.
     */
    public void requestJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean shouldCache) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        request.setShouldCache(shouldCache);
        requestQueue.add(request);
    }
}
