/*
 * Fetches a URL with Volley and hands the response body to the listener as raw bytes, with no text
 * decoding on the way.
 */
package com.ralvotor.whitelabel.other.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request whose answer is the raw body, e.g. a logo image.
 */
public class BinaryRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public BinaryRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls this for POST and PUT to build the form body, and the map given to the
        // constructor is sent as it is.
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are kept whole, and the cache entry is built from the response headers so that
        // Volley can answer a repeat request from its cache when those headers allow it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
