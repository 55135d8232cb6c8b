package com.gardatix.chocolate.nm;

import android.app.Application;

/**
 * The application; services reach the package manager and start activities through its instance.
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
    }
}
