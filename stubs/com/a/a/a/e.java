/*
 * Volley name adapter: `com.a.a.a.e` is com.android.volley.toolbox.HttpHeaderParser.
 */
package com.a.a.a;

import com.a.a.j;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class e {
    public static String a(Map<String, String> headers, String defaultCharset) {
        return HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    public static Cache.Entry a(j response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}
