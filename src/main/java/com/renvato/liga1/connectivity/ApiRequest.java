/*
 * A Volley GET request that decodes the whole response body as UTF-8 text and lets
 * HttpHeaderParser build the cache entry from the response headers. Volley then calls
 * deliverResponse with that text, which passes it on to the listener.
 */
package com.renvato.liga1.connectivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/** A GET whose response is the body as a String, cached as the server's headers allow. */
public class ApiRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public ApiRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset is always UTF-8, whatever the Content-Type header says.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
