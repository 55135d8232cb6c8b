/*
 * Volley name adapter: `p` is com.android.volley.Response; p.b its Listener, p.a_2 its ErrorListener.
 */
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Response;

public class p {
    public final Response<Object> response;

    private p(Response<Object> response) {
        this.response = response;
    }

    public static p a(Object result, Cache.Entry entry) {
        return new p(Response.success(result, entry));
    }

    public static p a(u error) {
        return new p(Response.<Object>error(error));
    }

    public interface b<T> {
        void a(T response);
    }

    public interface a_2 {
        void a(u error);
    }
}
