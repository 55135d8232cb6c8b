package com.gardatix.chocolate.oneshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.network.PrefManager;

/**
 * Entry screen; it always ends at SelectYourCountryActivity, which itself skips ahead when a
 * country is stored.
 */
public class SplashActivity extends android.support.v7.app.e {
    //Splash Activity
    private PrefManager preferences;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.a.a.a.c.a(this, new com.crashlytics.android.Crashlytics());
        setContentView(R.layout.activity_splash);
        preferences = PrefManager.getInstance(this);
        // With a stored name the 2000 ms delay is skipped and the next screen opens at once.
        if (preferences.getString("selected_country_name") != null) {
            Intent i = new Intent(SplashActivity.this, SelectYourCountryActivity.class);
            startActivity(i);
            finish();
        } else {
            g().b();
            // The delayed runnable is cancelled in onDestroy, so it does not fire after the user leaves.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(SplashActivity.this, SelectYourCountryActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 2000);

        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
