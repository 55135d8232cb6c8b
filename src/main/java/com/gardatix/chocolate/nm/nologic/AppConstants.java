package com.gardatix.chocolate.nm.nologic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.App;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.oneshop.ApiConfig;

/**
 * Constants and helpers shared by the notification manager's screens and services.
 */
public class AppConstants {
    public static final String LOG_TAG = "nm";
    public static final String PAUSED = "PAUSED";
    public static final String MUTE = "MUTE";
    public static final String EXTRA_IS_HEAD = "EXTRA_IS_HEAD";
    public static final String TEST_NOTIFICATION = "TEST_NOTIFICATION";
    /**
     * Same value as TEST_NOTIFICATION, so both names read and write one extra.
     */
    public static final String EXTRA_TESTING = TEST_NOTIFICATION;
    /** Show on the lock screen: the list and the copy head use the lock-screen window type. */
    public static final String KEY_SHOW_ON_LOCK_SCREEN = "SHOW_ON_LOCK_SCREEN";
    /** The screen's long and short side in px, stored by App. */
    public static final String PORTRAIT_HEIGHT = "PORTRAIT_HEIGHT";
    /**
     * Each _KEY alias holds the same string as the name above it, so either name reaches the same
     * preference.
     */
    public static final String PORTRAIT_HEIGHT_KEY = PORTRAIT_HEIGHT;
    public static final String LANDSCAPE_HEIGHT = "LANDSCAPE_HEIGHT";
    public static final String LANDSCAPE_HEIGHT_KEY = LANDSCAPE_HEIGHT;
    private static final int DEFAULT_ALPHA = 100;

    public static boolean isEmpty(Object value) {
        // Whitespace-only counts as empty. Any object is tested through its toString.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean usesLegacyApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean useCompositeKey() {
        // Composite keys are used exactly when the API is older than Lollipop.
        return usesLegacyApi();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp gives 5 px (4.5
        // rounds up).
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isSameNotification(NotificationInfo a, NotificationInfo b) {
        // A null key on a never matches, not even another null key. b's key may be null.
        return a.key != null && a.key.equals(b.key);
    }

    /** The inactive head's opacity in percent; unset reads as fully opaque. */
    public static int getInactiveTransparency(PrefsManager prefs) {
        int percent = prefs.getInt(PrefKeys.KEY_INACTIVE_TRANSPARENCY);
        // A stored 0 cannot be told apart from unset; both read as 100.
        return percent == 0 ? DEFAULT_ALPHA : percent;
    }

    public static int getAlpha(PrefsManager prefs) {
        return getInactiveTransparency(prefs);
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Marshmallow the overlay permission comes with install, so only M and later are
        // checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Starts the head without counting a notification. */
    public static void startChatHead(Context context) {
        // Does nothing without overlay permission.
        if (canDrawOverlays(context)) {
            Intent intent = new Intent(context, ChatHeadService.class);
            intent.putExtra("DONT_COUNT", true);
            context.startService(intent);
        }
    }

    public static boolean isPro() {
        // Reads through App's instance, so it is valid only after App.onCreate has run.
        return PrefsManager.getInstance(App.getInstance()).getBoolean(ApiConfig.isProActivatedKey);
    }

    /** Billing stand-in: no store is reachable, so the purchase always ends unpaid. */
    public static void showProUpgrade(Activity activity) {
        showInfoDialog(activity, "Pro", "The purchase could not be completed.");
    }

    public static void showInfoDialog(Activity activity, String title, String text) {
        new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE).setTitleText(title).setContentText(text).show();
    }
}
