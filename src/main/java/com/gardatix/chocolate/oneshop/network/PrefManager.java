/*
 * Each getInstance call builds a new wrapper over the private "oneshop" preferences file, using
 * the application context, so callers share the file rather than one object.
 */
package com.gardatix.chocolate.oneshop.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shop's stored choices (the selected country), in SharedPreferences.
 */
public class PrefManager {
    private final SharedPreferences preferences;

    private PrefManager(Context context) {
        preferences = context.getSharedPreferences("oneshop", Context.MODE_PRIVATE);
    }

    public static PrefManager getInstance(Context context) {
        return new PrefManager(context.getApplicationContext());
    }

    /** The stored text, or null when unset. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once, so a following read sees the new value
        // before it reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
