/*
 * Shows the start layout and sends each of its five buttons to a screen. onCreate registers this
 * activity as the click listener of every button, and onClick maps the clicked view's id to an
 * activity class and starts it.
 */
package com.gardatix.chocolate.nm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardatix.chocolate.nm.R;

/**
 * The notification manager's start: one button for each of its screens.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_main);
        // All five buttons share this one listener, so onClick can tell them apart only by view
        // id.
        findViewById(R.id.open_settings).setOnClickListener(this);
        findViewById(R.id.open_permissions).setOnClickListener(this);
        findViewById(R.id.open_block_apps).setOnClickListener(this);
        findViewById(R.id.open_disable_apps).setOnClickListener(this);
        findViewById(R.id.open_wallpapers).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        if (v.getId() == R.id.open_settings) {
            screen = SettingsActivity.class;
        } else if (v.getId() == R.id.open_permissions) {
            screen = PermissionsActivity.class;
        } else if (v.getId() == R.id.open_block_apps) {
            screen = BlockAppsActivity.class;
        } else if (v.getId() == R.id.open_disable_apps) {
            screen = DisableAppsActivity.class;
        } else {
            screen = WallpapersActivity.class;
        }
        startActivity(new Intent(this, screen));
    }
}
