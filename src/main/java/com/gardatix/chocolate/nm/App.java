package com.gardatix.chocolate.nm;

import android.app.Application;
import android.util.DisplayMetrics;

import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

/**
 * The application; services reach the package manager and start activities through its instance.
 * It stores the screen's long and short side, which the head windows are sized from.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PrefsManager prefs = PrefsManager.getInstance(this);
        // Stored on every start, so it follows the current display. Max is the long side in either
        // rotation: 1080x1920 stores 1920 here and 1080 next.
        prefs.putInt(AppConstants.PORTRAIT_HEIGHT, Math.max(metrics.widthPixels, metrics.heightPixels));
        prefs.putInt(AppConstants.LANDSCAPE_HEIGHT, Math.min(metrics.widthPixels, metrics.heightPixels));
    }
}
