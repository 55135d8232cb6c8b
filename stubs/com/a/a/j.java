/*
 * Volley name adapter: `j` is com.android.volley.NetworkResponse; b is its data, c its headers.
 */
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class j extends NetworkResponse {
    public final byte[] b;
    public final Map<String, String> c;

    public j(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        b = data;
        c = headers;
    }
}
