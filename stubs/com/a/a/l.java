/*
 * Volley name adapter: `l` is com.android.volley.ParseError.
 */
package com.a.a;

public class l extends u {
    public l(Throwable cause) {
        super(cause);
    }
}
