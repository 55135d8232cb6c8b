/*
 * Launch screen that starts crash reporting and then opens SelectYourCountryActivity. It opens it
 * at once when a country name is stored, or after a 2000 ms delay when none is. Either way it
 * finishes itself, so Back skips it.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.network.PrefManager;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {
    //Splash Activity
    private PrefManager preferences;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is set up with Crashlytics first, before the layout and the preference read.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        preferences = PrefManager.getInstance(this);
        // Only null counts as unset here. An empty stored name also forwards at once, and
        // SelectYourCountryActivity then shows its picker.
        if (preferences.getString("selected_country_name") != null) {
            Intent i = new Intent(SplashActivity.this, SelectYourCountryActivity.class);
            startActivity(i);
            finish();
        } else {
            getSupportActionBar().hide();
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
