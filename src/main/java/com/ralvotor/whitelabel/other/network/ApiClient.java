/*
 * Wraps one Volley RequestQueue over a HurlStack, created on the first getInstance call from the
 * application context so it outlives any activity. requestJson sends a GET whose body Volley
 * parses into a JSONObject. sendPostRequest sends form fields and parses the string answer itself,
 * so bad JSON and network failures reach the same listener. Volley delivers callbacks on the main
 * thread.
 */
package com.ralvotor.whitelabel.other.network;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's JSON requests through one Volley queue, built from the application context.
 */
public class ApiClient {

    private static ApiClient instance;

    private final RequestQueue requestQueue;

    private ApiClient(Context context) {
        // Using the application context keeps the queue from holding on to the first activity that
        // asked for it.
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
        // A GET with no body; Volley reports an answer that is not a JSON object as a ParseError
        // to errorListener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        request.setShouldCache(shouldCache);
        requestQueue.add(request);
    }

    /**
     * POSTs params form-encoded to url and hands the answer, parsed as a JSON object, to listener;
     * an answer that is not JSON reaches onError as a ParseError. Never answered from the cache.
     */
    public void sendPostRequest(String url, final HashMap<String, String> params, final ResponseWithMapListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    // A JSON array or plain-text answer lands in the catch and is reported as a
                    // ParseError.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    listener.onError(new ParseError(e));
                    // Returning here means onResponse is never called after onError.
                    return;
                }
                listener.onResponse(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this when it builds the body; a null or empty map sends no body.
                return params;
            }
        };
        // Disables caching so a repeated POST always goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public interface ResponseWithMapListener {
        void onResponse(JSONObject response);

        void onError(VolleyError error);
    }
}
