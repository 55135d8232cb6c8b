package com.gardatix.chocolate.oneshop.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class RequestManager {
    private static RequestManager instance;
    private final Context context;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        // Always the application context, which getInstance compares by identity.
        this.context = context;
        queue = Volley.newRequestQueue(context);
    }

    /** One queue for the application (a new application, as each Robolectric test has, gets a new one). */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                // Stops the old queue's dispatcher threads before it is replaced; requests still
                // pending on it are not sent.
                instance.queue.stop();
            }
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        queue.add(request);
    }
}
