/*
 * Loads the saved preferences into the settings screen's check boxes, radio groups, seek bar and
 * spinner, then attaches listeners that write each later change back through the shared
 * PrefsManager. Every widget gets its initial state before its listener is attached, so filling in
 * the screen does not write values or restart services. Changes to head style, transparency, theme
 * and skin also restart ChatHeadService, and the copy-head toggle restarts NLService. Head style
 * and list type are also copied into the AppState singleton, so code that reads AppState sees the
 * new value without reloading preferences.
 */
package com.gardatix.chocolate.nm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.AppState;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;

/**
 * Keeps no state of its own beyond widget references; each setting lives only in PrefsManager, so
 * leaving the screen needs no save step.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * Used by onCreate to read every value and by every listener to write changes back.
     */
    private PrefsManager prefsStore;
    /**
     * Kept as a field rather than a local so the seek bar listener can change its alpha while the
     * user drags.
     */
    private ImageView transparencyIcon;
    /**
     * Kept as a field so the theme listener can clear the group's check when the locked theme is
     * refused.
     */
    private RadioGroup themeGroup;

    @Override
    public final boolean onSupportNavigateUp() {
        // Returning true tells the framework the up action was handled, so it takes no further
        // step.
        onBackPressed();
        return true;
    }

    /**
     * Always ends this screen without any other back-stack handling. The toolbar arrow and onSupportNavigateUp()
     * both route through here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        final RadioGroup headStyleGroup, skinsGroup;
        final CheckBox showOnLockScreen, deleteAfterRead, autoCloseHead, keepNotOnBar, copyHeadCb,
                onlyCountCb;
        SeekBar transparencySeekBar;
        Spinner notificationTimeOut;
        setContentView(R.layout.settings);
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
        prefsStore = PrefsManager.getInstance(this);
        // All values are read before any view is looked up, and they are used only to set the
        // starting state below.
        final boolean lockScreenStatus = prefsStore.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN);
        final int startStyle = prefsStore.getInt(PrefKeys.KEY_HEAD_STYLE);
        final boolean deleteAfterReadStatus = prefsStore.getBoolean(PrefKeys.KEY_DELETE_AFTER_READ);
        final boolean autoCloseHeadChecked = prefsStore.getBoolean(PrefKeys.KEY_AUTO_CLOSE_HEAD);
        final boolean keepNotificationsOnBar = prefsStore.getBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR);
        final int themeOption = prefsStore.getInt(PrefKeys.LIST_TYPE);
        final int notifyTimeOut = prefsStore.getInt(PrefKeys.KEY_NOTIFICATION_TIMEOUT);
        final int skinSelection = prefsStore.getInt(PrefKeys.KEY_SKIN);
        final boolean copyHead = prefsStore.getBoolean(PrefKeys.KEY_COPY_HEAD);
        final boolean showOnlyCount = prefsStore.getBoolean(PrefKeys.KEY_SHOW_ONLY_COUNT);

        showOnLockScreen = findViewById(R.id.show_on_lock_screen);
        headStyleGroup = findViewById(R.id.nhead_style);
        transparencySeekBar = findViewById(R.id.iactive_transperncey_bar);
        transparencyIcon = findViewById(R.id.inactive_transperncy_icon);
        deleteAfterRead = findViewById(R.id.delete_after_read);
        autoCloseHead = findViewById(R.id.auto_close_nhead);
        keepNotOnBar = findViewById(R.id.keep_notifications_on_notifibar);
        themeGroup = findViewById(R.id.nhead_theme);
        skinsGroup = findViewById(R.id.nhead_skins);
        copyHeadCb = findViewById(R.id.cb_copy_head);
        onlyCountCb = findViewById(R.id.cb_show_only_ncount);
        notificationTimeOut = findViewById(R.id.s_notification_timeout);

        // The check box mirrors the stored boolean; a key that was never written reads as whatever
        // PrefsManager.getBoolean returns by default.
        if (lockScreenStatus)
            showOnLockScreen.setChecked(true);
        else
            showOnLockScreen.setChecked(false);

        // Only the circle and rect constants are recognised; any other stored value leaves both
        // buttons unchecked.
        if (startStyle == PrefKeys.HEAD_STYLE_CIRCLE) {
            RadioButton rb = headStyleGroup.findViewById(R.id.nhead_style_circle);
            rb.setChecked(true);
        } else if (startStyle == PrefKeys.HEAD_STYLE_RECT) {
            RadioButton rb = headStyleGroup.findViewById(R.id.nhead_style_rect);
            rb.setChecked(true);
        }

        // The stored value is a percent. It sets the seek bar directly and is scaled to an image
        // alpha; for 50, the alpha is MAX_ALPHA × 0.5, cut to an int by the cast.
        int transparency = AppConstants.getInactiveTransparency(prefsStore);
        int imageTransparency = (int) ((PrefKeys.MAX_ALPHA / 100.0) * transparency);

        transparencySeekBar.setProgress(transparency);
        transparencyIcon.setImageAlpha(imageTransparency);

        if (deleteAfterReadStatus)
            deleteAfterRead.setChecked(true);
        else
            deleteAfterRead.setChecked(false);

        if (autoCloseHeadChecked)
            autoCloseHead.setChecked(true);
        else
            autoCloseHead.setChecked(false);

        if (keepNotificationsOnBar)
            keepNotOnBar.setChecked(true);
        else
            keepNotOnBar.setChecked(false);

        // Only 0 and 1 select a button here; any other stored list type leaves the theme group
        // with nothing checked.
        if (themeOption == 0) {
            RadioButton rb = themeGroup.findViewById(R.id.theme_default);
            rb.setChecked(true);
        } else if (themeOption == 1) {
            RadioButton rb = themeGroup.findViewById(R.id.theme_tinder);
            rb.setChecked(true);
        }

        // The stored timeout is the spinner position, so this array's order defines what each
        // saved int means. Reordering or inserting labels would change how values saved earlier
        // are shown.
        String[] notificationTimeOuts = {"3 Sec", "5 Sec", "15 Sec", "30 Sec", "45 Sec", "60 Sec", "Never"};
        ArrayAdapter timeOutAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, notificationTimeOuts);
        notificationTimeOut.setAdapter(timeOutAdapter);
        // The stored int is used directly as the selection index into the seven labels above.
        notificationTimeOut.setSelection(notifyTimeOut);

        // Unlike the other groups, an unknown skin value falls back to checking the default skin.
        if (skinSelection == 0) {
            RadioButton rb = skinsGroup.findViewById(R.id.skins_default);
            rb.setChecked(true);
        } else if (skinSelection == 1) {
            RadioButton rb = skinsGroup.findViewById(R.id.skins_dark);
            rb.setChecked(true);
        } else if (skinSelection == 2) {
            RadioButton rb = skinsGroup.findViewById(R.id.skins_blue);
            rb.setChecked(true);
        } else if (skinSelection == 3) {
            RadioButton rb = skinsGroup.findViewById(R.id.skins_orange);
            rb.setChecked(true);
        } else {
            RadioButton rb = skinsGroup.findViewById(R.id.skins_default);
            rb.setChecked(true);
        }

        if (copyHead)
            copyHeadCb.setChecked(true);
        else
            copyHeadCb.setChecked(false);

        if (showOnlyCount)
            onlyCountCb.setChecked(true);
        else
            onlyCountCb.setChecked(false);

        // Listeners are attached only from here on, after the initial setChecked calls, so those
        // calls trigger no writes.
        showOnLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsStore.putBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN, isChecked);
            }
        });
        // Stores the style and mirrors it into AppState before the service restart, so the
        // restarted head can read the new value.
        headStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.nhead_style_circle) {
                    prefsStore.putInt(PrefKeys.KEY_HEAD_STYLE, PrefKeys.HEAD_STYLE_CIRCLE);
                    AppState.getInstance().headStyle = PrefKeys.HEAD_STYLE_CIRCLE;
                } else if (checkedId == R.id.nhead_style_rect) {
                    prefsStore.putInt(PrefKeys.KEY_HEAD_STYLE, PrefKeys.HEAD_STYLE_RECT);
                    AppState.getInstance().headStyle = PrefKeys.HEAD_STYLE_RECT;
                }
                // Stops the head service and starts it again through AppConstants.startChatHead;
                // this runs even for an unrecognised id.
                Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                stopService(headIntent);
                AppConstants.startChatHead(SettingsActivity.this);
            }
        });

        // Each progress step stores the value and stops the head service, but the service starts
        // again only in onStopTrackingTouch. A drag therefore restarts it once, when the finger
        // lifts, instead of on every step.
        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Transparency never goes below 25
                int percent = progress < 25 ? 25 : progress;
                // For example, progress 10 stores 25 and resets the bar to 25. That setProgress
                // call reports progress 25 back to this listener, which stores 25 again.
                if (progress < 25)
                    seekBar.setProgress(25);
                else
                    percent = progress;
                // Uses the same percent-to-alpha scaling as onCreate, so the preview icon matches
                // the saved value.
                int imageTransparency = (int) ((PrefKeys.MAX_ALPHA / 100.0) * percent);
                prefsStore.putInt(PrefKeys.KEY_INACTIVE_TRANSPARENCY, percent);
                transparencyIcon.setImageAlpha(imageTransparency);
                Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                // A progress change that does not come from a touch drag, such as the
                // setProgress(25) correction, also stops the service; only onStopTrackingTouch
                // starts it again.
                stopService(headIntent);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Starts the head service again once the user lets go of the seek bar.
                AppConstants.startChatHead(SettingsActivity.this);
            }
        });

        deleteAfterRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored with no service restart.
                prefsStore.putBoolean(PrefKeys.KEY_DELETE_AFTER_READ, isChecked);
            }
        });
        autoCloseHead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsStore.putBoolean(PrefKeys.KEY_AUTO_CLOSE_HEAD, isChecked);
            }
        });

        keepNotOnBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsStore.putBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR, isChecked);
            }
        });

        // The clearCheck call further down fires this listener again with an id of -1. That id
        // matches neither branch, so nothing is stored.
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.theme_default) {
                    // The pref is written before the restart, but AppState.listType is set only
                    // after startChatHead returns.
                    prefsStore.putInt(PrefKeys.LIST_TYPE, 0);
                    Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                    stopService(headIntent);
                    AppConstants.startChatHead(SettingsActivity.this);
                    AppState.getInstance().listType = 0;
                } else if (checkedId == R.id.theme_tinder) {
                    // This theme is only available in the pro version
                    if (AppConstants.isPro()) {
                        prefsStore.putInt(PrefKeys.LIST_TYPE, 1);
                        Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                        stopService(headIntent);
                        AppConstants.startChatHead(SettingsActivity.this);
                        AppState.getInstance().listType = 1;
                    } else {
                        // Unchecks the refused button; the stored LIST_TYPE keeps its old value,
                        // though the group now shows no selection.
                        themeGroup.clearCheck();
                        SweetAlertDialog proDialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE);
                        proDialog.setTitleText(getString(R.string.info))
                                .setContentText(getString(R.string.get_pro))
                                .setConfirmText(getString(R.string.proceed))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public final void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // The dialog is dismissed first, then the upgrade flow is
                                        // opened from this activity.
                                        AppConstants.showProUpgrade(SettingsActivity.this);
                                    }
                                })
                                .setCancelText(getString(R.string.cancel))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                        // The dialog cannot be closed with back or by touching outside it; only
                        // its confirm and cancel buttons close it.
                        proDialog.setCancelable(false);
                        proDialog.show();
                    }
                }
            }
        });

        notificationTimeOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the spinner position, 0 to 6, with no service restart.
                prefsStore.putInt(PrefKeys.KEY_NOTIFICATION_TIMEOUT, position);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The ids map to 0 to 3 in the same order onCreate uses to read KEY_SKIN back, so the two
        // mappings must change together.
        skinsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.skins_default) {
                    prefsStore.putInt(PrefKeys.KEY_SKIN, 0);
                    Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                    stopService(headIntent);
                    AppConstants.startChatHead(SettingsActivity.this);
                } else if (checkedId == R.id.skins_dark) {
                    prefsStore.putInt(PrefKeys.KEY_SKIN, 1);
                    Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                    stopService(headIntent);
                    AppConstants.startChatHead(SettingsActivity.this);
                } else if (checkedId == R.id.skins_blue) {
                    prefsStore.putInt(PrefKeys.KEY_SKIN, 2);
                    Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                    stopService(headIntent);
                    AppConstants.startChatHead(SettingsActivity.this);
                } else if (checkedId == R.id.skins_orange) {
                    prefsStore.putInt(PrefKeys.KEY_SKIN, 3);
                    Intent headIntent = new Intent(getApplicationContext(), ChatHeadService.class);
                    stopService(headIntent);
                    AppConstants.startChatHead(SettingsActivity.this);
                }
            }
        });

        // Unlike the other head settings, this toggle restarts NLService rather than the head
        // service.
        copyHeadCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsStore.putBoolean(PrefKeys.KEY_COPY_HEAD, isChecked);
                // The same intent is used to stop and then start the service.
                Intent listenerIntent = new Intent(getApplicationContext(), NLService.class);
                stopService(listenerIntent);
                startService(listenerIntent);
            }
        });

        onlyCountCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored with no service restart.
                prefsStore.putBoolean(PrefKeys.KEY_SHOW_ONLY_COUNT, isChecked);
            }
        });
    }
}
