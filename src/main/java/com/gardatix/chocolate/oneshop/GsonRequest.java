package com.gardatix.chocolate.oneshop;

import com.a.a.j;
import com.a.a.l;
import com.a.a.n;
import com.a.a.p;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that parses the response body as JSON into clazz with Gson.
 */
public class GsonRequest extends n {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final Class clazz;
    private final p.b listener;
    public GsonRequest(int method, String url, Class clazz,
                        p.b listener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.clazz = clazz;
    }

    @Override
    protected p a(j response) {
        try {
            // The charset comes from the response headers, with utf-8 as the fallback.
            String json = new String(response.b,
                    com.a.a.a.e.a(response.c, "utf-8"));
            // Gson parse errors are not caught here.
            return p.a(gson.fromJson(json, clazz), com.a.a.a.e.a(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return p.a(new l(e));
        }
    }

    @Override
    protected void a(Object response) {
        // Delivers the parsed object to the success listener.
        listener.a(response);
    }
}
