/*
 * Volley name adapter: `u` is com.android.volley.VolleyError; Volley's own errors are wrapped.
 */
package com.a.a;

import com.android.volley.VolleyError;

public class u extends VolleyError {
    public u(Throwable cause) {
        super(cause);
    }

    public u(VolleyError error) {
        super(error.networkResponse);
        initCause(error);
    }
}
