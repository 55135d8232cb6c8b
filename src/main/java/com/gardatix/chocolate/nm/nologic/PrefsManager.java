/*
 * Keeps one instance per application, wrapping the private "nm_prefs" file. Typed getters read
 * that file directly, and each write is committed with apply(), which updates memory at once and
 * saves to disk in the background.
 */
package com.gardatix.chocolate.nm.nologic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store, one shared preferences file. Unset values read as false and 0.
 */
public class PrefsManager {
    private static PrefsManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PrefsManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("nm_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsManager getInstance(Context context) {
        // Comparing application contexts means a call made under a different application object
        // gets a fresh store instead of one tied to the old application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * The value must be a Boolean or an Integer: a Boolean goes to putBoolean, and anything else
     * is cast to Integer, so any other type throws ClassCastException.
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            putInt(key, (Integer) value);
        }
    }
}
