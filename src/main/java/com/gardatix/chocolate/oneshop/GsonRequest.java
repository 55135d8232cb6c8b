/*
 * A Volley request that decodes the response body as JSON into the class given at construction and
 * passes the object to a listener. parseNetworkResponse decodes the body and reads the cache
 * headers, and deliverResponse hands the result on.
 */
package com.gardatix.chocolate.oneshop;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class GsonRequest extends Request<Object> {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The listener is raw, so clazz must match the type the listener expects, or its cast fails at
     * delivery.
     */
    private final Class clazz;
    private final Response.Listener listener;
    public GsonRequest(int method, String url, Class clazz,
                        Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.clazz = clazz;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 when none is given; only
            // an unknown charset is turned into a ParseError here.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
