/*
 * Volley name adapter: `n` is com.android.volley.Request under the obfuscated name the app calls.
 * a(j) parses, a(Object) delivers, q() is the body, i() the headers, a(d) the retry policy.
 */
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class n extends Request<Object> {
    public n(int method, String url, final p.a_2 errorListener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.a(error instanceof u ? (u) error : new u(error));
            }
        });
    }

    protected abstract p a(j response);

    protected abstract void a(Object response);

    public byte[] q() {
        return null;
    }

    public Map<String, String> i() {
        return Collections.emptyMap();
    }

    public void a(d retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return a(new j(response)).response;
    }

    @Override
    protected void deliverResponse(Object response) {
        a(response);
    }

    @Override
    public byte[] getBody() {
        return q();
    }

    @Override
    public Map<String, String> getHeaders() {
        return i();
    }
}
