/*
 * Lets the user preview and pick one of 38 wallpaper colours. Tapping a swatch records its
 * one-based position in selectedColorIndex and paints colorView with the matching entry of
 * PrefKeys.WALLPAPER_COLORS. The done button saves that position under a literal key and closes
 * the screen. Nothing is written until done is pressed, so backing out leaves the saved choice as
 * it was. The screen does not read any earlier saved choice when it opens, and the preview stays
 * unpainted until the first tap.
 */
package com.gardatix.chocolate.nm.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

/**
 * The activity is itself the click listener shared by all swatches, and onClick tells them apart
 * by view id.
 */
public class WallpapersActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout colorView;
    private Toolbar toolbar;
    private static final String TAG = MainActivity.class.getSimpleName();
    private PrefsManager prefsStore;
    /**
     * The index is one-based. Its default of 1 means pressing done without tapping a swatch saves
     * 0.
     */
    private int selectedColorIndex = 1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {

        // The ids are checked in three separate chains, for 1–20, 21–30 and 31–38. A view has one
        // id, so at most one branch matches. An id that matches none leaves the index unchanged,
        // and the current colour is painted again.
        if (view.getId() == R.id.wall_color_1) {
            selectedColorIndex = 1;
        } else if (view.getId() == R.id.wall_color_2) {
            selectedColorIndex = 2;
        } else if (view.getId() == R.id.wall_color_3) {
            selectedColorIndex = 3;
        } else if (view.getId() == R.id.wall_color_4) {
            selectedColorIndex = 4;
        } else if (view.getId() == R.id.wall_color_5) {
            selectedColorIndex = 5;
        } else if (view.getId() == R.id.wall_color_6) {
            selectedColorIndex = 6;
        } else if (view.getId() == R.id.wall_color_7) {
            selectedColorIndex = 7;
        } else if (view.getId() == R.id.wall_color_8) {
            selectedColorIndex = 8;
        } else if (view.getId() == R.id.wall_color_9) {
            selectedColorIndex = 9;
        } else if (view.getId() == R.id.wall_color_10) {
            selectedColorIndex = 10;
        } else if (view.getId() == R.id.wall_color_11) {
            selectedColorIndex = 11;
        } else if (view.getId() == R.id.wall_color_12) {
            selectedColorIndex = 12;
        } else if (view.getId() == R.id.wall_color_13) {
            selectedColorIndex = 13;
        } else if (view.getId() == R.id.wall_color_14) {
            selectedColorIndex = 14;
        } else if (view.getId() == R.id.wall_color_15) {
            selectedColorIndex = 15;
        } else if (view.getId() == R.id.wall_color_16) {
            selectedColorIndex = 16;
        } else if (view.getId() == R.id.wall_color_17) {
            selectedColorIndex = 17;
        } else if (view.getId() == R.id.wall_color_18) {
            selectedColorIndex = 18;
        } else if (view.getId() == R.id.wall_color_19) {
            selectedColorIndex = 19;
        } else if (view.getId() == R.id.wall_color_20) {
            selectedColorIndex = 20;
        }

        if (view.getId() == R.id.wall_color_21) {
            selectedColorIndex = 21;
        } else if (view.getId() == R.id.wall_color_22) {
            selectedColorIndex = 22;
        } else if (view.getId() == R.id.wall_color_23) {
            selectedColorIndex = 23;
        } else if (view.getId() == R.id.wall_color_24) {
            selectedColorIndex = 24;
        } else if (view.getId() == R.id.wall_color_25) {
            selectedColorIndex = 25;
        } else if (view.getId() == R.id.wall_color_26) {
            selectedColorIndex = 26;
        } else if (view.getId() == R.id.wall_color_27) {
            selectedColorIndex = 27;
        } else if (view.getId() == R.id.wall_color_28) {
            selectedColorIndex = 28;
        } else if (view.getId() == R.id.wall_color_29) {
            selectedColorIndex = 29;
        } else if (view.getId() == R.id.wall_color_30) {
            selectedColorIndex = 30;
        }

        if (view.getId() == R.id.wall_color_31) {
            selectedColorIndex = 31;
        } else if (view.getId() == R.id.wall_color_32) {
            selectedColorIndex = 32;
        } else if (view.getId() == R.id.wall_color_33) {
            selectedColorIndex = 33;
        } else if (view.getId() == R.id.wall_color_34) {
            selectedColorIndex = 34;
        } else if (view.getId() == R.id.wall_color_35) {
            selectedColorIndex = 35;
        } else if (view.getId() == R.id.wall_color_36) {
            selectedColorIndex = 36;
        } else if (view.getId() == R.id.wall_color_37) {
            selectedColorIndex = 37;
        } else if (view.getId() == R.id.wall_color_38) {
            selectedColorIndex = 38;
        }

        // Subtracting one turns the position into an array index; tapping wall_color_3 paints
        // WALLPAPER_COLORS[2]. WALLPAPER_COLORS needs at least 38 entries, each a string
        // Color.parseColor accepts, or this line throws.
        colorView.setBackgroundColor(Color.parseColor(PrefKeys.WALLPAPER_COLORS[selectedColorIndex - 1]));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpapers);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        d().a().a();
        d().a().a();
        toolbar.setNavigationIcon(R.drawable.keyboard_backspace);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        // Used only by the done button, to save the choice.
        prefsStore = PrefsManager.getInstance(this);
        colorView = findViewById(R.id.ll_color_view);
        FloatingActionButton fabDone;

        fabDone = findViewById(R.id.fab_wall_done);

        // Adding a swatch needs its id registered here, a branch in onClick and a matching
        // WALLPAPER_COLORS entry.
        findViewById(R.id.wall_color_1).setOnClickListener(this);
        findViewById(R.id.wall_color_2).setOnClickListener(this);
        findViewById(R.id.wall_color_3).setOnClickListener(this);
        findViewById(R.id.wall_color_4).setOnClickListener(this);
        findViewById(R.id.wall_color_5).setOnClickListener(this);
        findViewById(R.id.wall_color_6).setOnClickListener(this);
        findViewById(R.id.wall_color_7).setOnClickListener(this);
        findViewById(R.id.wall_color_8).setOnClickListener(this);
        findViewById(R.id.wall_color_9).setOnClickListener(this);
        findViewById(R.id.wall_color_10).setOnClickListener(this);
        findViewById(R.id.wall_color_11).setOnClickListener(this);
        findViewById(R.id.wall_color_12).setOnClickListener(this);
        findViewById(R.id.wall_color_13).setOnClickListener(this);
        findViewById(R.id.wall_color_14).setOnClickListener(this);
        findViewById(R.id.wall_color_15).setOnClickListener(this);
        findViewById(R.id.wall_color_16).setOnClickListener(this);
        findViewById(R.id.wall_color_17).setOnClickListener(this);
        findViewById(R.id.wall_color_18).setOnClickListener(this);
        findViewById(R.id.wall_color_19).setOnClickListener(this);
        findViewById(R.id.wall_color_20).setOnClickListener(this);

        findViewById(R.id.wall_color_21).setOnClickListener(this);
        findViewById(R.id.wall_color_22).setOnClickListener(this);
        findViewById(R.id.wall_color_23).setOnClickListener(this);
        findViewById(R.id.wall_color_24).setOnClickListener(this);
        findViewById(R.id.wall_color_25).setOnClickListener(this);
        findViewById(R.id.wall_color_26).setOnClickListener(this);
        findViewById(R.id.wall_color_27).setOnClickListener(this);
        findViewById(R.id.wall_color_28).setOnClickListener(this);
        findViewById(R.id.wall_color_29).setOnClickListener(this);
        findViewById(R.id.wall_color_30).setOnClickListener(this);

        findViewById(R.id.wall_color_31).setOnClickListener(this);
        findViewById(R.id.wall_color_32).setOnClickListener(this);
        findViewById(R.id.wall_color_33).setOnClickListener(this);
        findViewById(R.id.wall_color_34).setOnClickListener(this);
        findViewById(R.id.wall_color_35).setOnClickListener(this);
        findViewById(R.id.wall_color_36).setOnClickListener(this);
        findViewById(R.id.wall_color_37).setOnClickListener(this);
        findViewById(R.id.wall_color_38).setOnClickListener(this);

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Stored index is zero-based
                prefsStore.putInt("KEY_SELECTED_COLOR_INDEX9iik", selectedColorIndex - 1);
                // Closes the screen straight after storing, with no service restart.
                finish();
            }
        });
    }
}
