/*
 * Robolectric checks of the nm screens, each reached by tapping a button on the nm MainActivity.
 * Screens are first read for values seeded through PrefsManager or NotificationDatabase. They are
 * then driven by clicks, menu items and direct listener calls. Finally the checks look at what the
 * screens stored, and at the services and activities they started, as recorded by
 * ShadowApplication and the activity shadows.
 */
package com.gardatix.chocolate.nm.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.db.NotificationDatabase;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.AppState;
import com.gardatix.chocolate.nm.nologic.PermissionHelper;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.oneshop.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class NmScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * getInstance returns the cached store for this application, so values put and read here go
     * through one object.
     */
    private final PrefsManager prefs = PrefsManager.getInstance(app);

    /** Taps a button of the nm MainActivity and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int button) throws Exception {
        // setup() takes the activity through create, start and resume, so its buttons are live.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The click only records the intent. The target class is read from the intent's component
        // and built by hand with that same intent, so its extras reach the new screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A restart shows as one stop and then one start of the same service. Each shadow call
     * consumes the next recorded entry, so repeated checks follow successive restarts in turn.
     */
    private void assertRestarted(Class<?> service) {
        assertEquals(service.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(service.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainOpensEachScreen() throws Exception {
        int[] buttons = {R.id.open_settings, R.id.open_permissions, R.id.open_block_apps,
                R.id.open_disable_apps, R.id.open_wallpapers};
        Class<?>[] screens = {SettingsActivity.class, PermissionsActivity.class, BlockAppsActivity.class,
                DisableAppsActivity.class, WallpapersActivity.class};
        // buttons and screens are parallel arrays, and each pass builds a new MainActivity.
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = open(buttons[i]);
            assertSame(screens[i], screen.getClass());
        }
    }

    @Test
    public void settingsShowStoredValuesAndRestartServices() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // These seeded values must show when the screen opens: theme 2, rectangular head, popup
        // duration index 3 and delete-on-read.
        prefs.putInt(PrefKeys.THEME, 2);
        prefs.putInt(PrefKeys.HEAD_STYLE, PrefKeys.HEAD_STYLE_RECT);
        prefs.putInt(PrefKeys.POPUP_DURATION, 3);
        prefs.putBoolean(PrefKeys.DELETE_ON_READ, true);
        SettingsActivity s = open(R.id.open_settings);
        // Theme 2 shows as the blue skin, and LIST_TYPE, left unset at 0, shows as the default
        // list.
        assertTrue(((RadioButton) s.findViewById(R.id.skins_blue)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.nhead_style_rect)).isChecked());
        assertTrue(((RadioButton) s.findViewById(R.id.theme_default)).isChecked());
        assertEquals(3, ((Spinner) s.findViewById(R.id.s_notification_timeout)).getSelectedItemPosition());
        assertTrue(((CheckBox) s.findViewById(R.id.delete_after_read)).isChecked());
        // Showing the stored values alone must not start a service.
        assertNull(shadowApp.getNextStartedService());

        // Each option change stores its value and restarts the service that reads it: theme and
        // head style restart ChatHeadService, and the clipboard box restarts NLService.
        s.findViewById(R.id.skins_dark).performClick();
        assertEquals(1, prefs.getInt(PrefKeys.THEME));
        assertRestarted(ChatHeadService.class);
        s.findViewById(R.id.nhead_style_circle).performClick();
        assertEquals(PrefKeys.HEAD_STYLE_ROUND, prefs.getInt(PrefKeys.HEAD_STYLE));
        assertRestarted(ChatHeadService.class);
        s.findViewById(R.id.cb_copy_head).performClick();
        assertTrue(prefs.getBoolean(PrefKeys.CLIPBOARD_ENABLED));
        assertRestarted(NLService.class);

        SeekBar bar = s.findViewById(R.id.iactive_transperncey_bar);
        bar.setProgress(10);
        // setProgress alone does not report a finished drag, so the stop-tracking callback is
        // called by hand; progress 10 must then read back from getAlpha as 25.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(25, AppConstants.getAlpha(prefs));
        assertRestarted(ChatHeadService.class);
    }

    @Test
    public void settingsStoreEachOptionUnderTheNameTheServicesRead() throws Exception {
        SettingsActivity s = open(R.id.open_settings);
        int[] boxes = {R.id.show_on_lock_screen, R.id.delete_after_read, R.id.auto_close_nhead,
                R.id.keep_notifications_on_notifibar, R.id.cb_show_only_ncount};
        String[] read = {AppConstants.KEY_SHOW_ON_LOCK_SCREEN, PrefKeys.DELETE_ON_READ, PrefKeys.STOP_WHEN_EMPTY,
                PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR, PrefKeys.KEY_SHOW_ONLY_COUNT};
        // Each box is clicked once from its initial state and must then read true under the
        // matching key in read, which also names the key when the check fails.
        for (int i = 0; i < boxes.length; i++) {
            s.findViewById(boxes[i]).performClick();
            assertTrue(read[i], prefs.getBoolean(read[i]));
        }
        ((Spinner) s.findViewById(R.id.s_notification_timeout)).setSelection(6);
        // The spinner's selection callback is posted to the main looper, so the looper is idled
        // before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 6 is stored as the duration index, and POPUP_DELAYS[6] must be
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, PrefKeys.POPUP_DELAYS[prefs.getInt(PrefKeys.POPUP_DURATION)]);
    }

    @Test
    public void cardListStaysProOnly() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SettingsActivity s = open(R.id.open_settings);
        RadioButton cards = s.findViewById(R.id.theme_tinder);
        // Without pro, tapping the card list shows a warning dialog and leaves the radio
        // unchecked.
        cards.performClick();
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(cards.isChecked());
        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming continues on the main looper, which is drained before the next dialog is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(warning, ShadowDialog.getLatestDialog()); // the billing stand-in's answer
        // After confirming, pro stays off, the list type stays 0 and no service restarts.
        assertFalse(AppConstants.isPro());
        assertEquals(0, prefs.getInt(PrefKeys.LIST_TYPE));
        assertNull(shadowApp.getNextStartedService());

        // Cancelling the warning also leaves the list type at 0.
        cards.performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(0, prefs.getInt(PrefKeys.LIST_TYPE));

        // With the pro key set, the same tap applies at once: LIST_TYPE and AppState.listType
        // become 1, and ChatHeadService restarts.
        prefs.putBoolean(ApiConfig.isProActivatedKey, true);
        cards.performClick();
        assertEquals(1, prefs.getInt(PrefKeys.LIST_TYPE));
        assertEquals(1, AppState.getInstance().listType);
        assertRestarted(ChatHeadService.class);
    }

    @Test
    public void permissionsOpenSettingsAndChainRequests() throws Exception {
        PermissionsActivity p = open(R.id.open_permissions);
        // Each permission row opens the matching system settings screen: notification access by
        // action, and overlay access by action with this package's URI.
        p.findViewById(R.id.notification_permission).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(false);
        p.findViewById(R.id.popup_permission).performClick();
        Intent overlay = shadowOf(p).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        // With overlay drawing already allowed, the row opens nothing and shows a SweetAlertDialog
        // instead.
        ShadowSettings.setCanDrawOverlays(true);
        p.findViewById(R.id.popup_permission).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        p.findViewById(R.id.wifi_access_hint).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());

        // Denials drive the chain: a denied phone request leads to a contacts request, and a
        // denied contacts request leads to a camera request with CAMERA_REQUEST_CODE.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        p.onRequestPermissionsResult(PermissionHelper.PHONE_REQUEST_CODE, new String[]{"phone"}, denied);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        p.onRequestPermissionsResult(PermissionHelper.CONTACTS_REQUEST_CODE, new String[]{"contacts"}, denied);
        assertEquals(Manifest.permission.CAMERA, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PermissionHelper.CAMERA_REQUEST_CODE, shadowOf(p).getLastRequestedPermission().requestCode);
    }

    /**
     * Registers a package whose label comes from nonLocalizedLabel; com.dotted's label is its own
     * package name.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<CompoundButton> rows(Activity screen) {
        // Walks two first-child levels below rv_app_list to reach the view holding the rows, each
        // of which is a CompoundButton.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.rv_app_list)).getChildAt(0)).getChildAt(0);
        List<CompoundButton> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add((CompoundButton) list.getChildAt(i));
        return rows;
    }

    private void menu(Activity screen, int item) throws InterruptedException {
        // The menu action may run while the progress bar shows. This loop polls up to 500 times at
        // 10 ms, about 5 seconds, idling the main looper so that results posted back are applied.
        shadowOf(screen).clickMenuItem(item);
        for (int i = 0; i < 500 && screen.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One screen: toggles, all and none write its own table (and not the other), and the rows show it. */
    private void appScreen(int button, Function<NotificationDatabase, Map<String, Integer>> table,
                           Function<NotificationDatabase, Map<String, Integer>> other) throws Exception {
        NotificationDatabase db = new NotificationDatabase(app);
        Activity screen = open(button);
        List<CompoundButton> rows = rows(screen);
        List<String> labels = new ArrayList<>();
        for (CompoundButton row : rows) labels.add(row.getText().toString());
        // Rows sort by label; com.dotted, labelled with its package name, must not appear, and
        // Chocolate is expected alongside the two installed apps.
        assertEquals(Arrays.asList("Alpha", "Chocolate", "Zeta"), labels);
        assertFalse(rows.get(2).isChecked());
        // Clicking Zeta, which starts unchecked, must store exactly com.zeta in this screen's
        // table.
        rows.get(2).performClick();
        assertEquals(table.apply(db).keySet(), java.util.Collections.singleton("com.zeta"));
        // The rows are read again after each change because the list's row views can be replaced.
        assertTrue(rows(screen).get(2).isChecked());
        menu(screen, R.id.action_block_all);
        // All three listed apps land in the table, while the other screen's table stays empty.
        assertEquals(3, table.apply(db).size());
        for (CompoundButton row : rows(screen)) assertTrue(row.isChecked());
        assertTrue(other.apply(db).isEmpty());
        menu(screen, R.id.action_unblock_all);
        assertTrue(table.apply(db).isEmpty());
        for (CompoundButton row : rows(screen)) assertFalse(row.isChecked());
    }

    @Test
    public void blockAndDisableScreensWriteTheTablesNLServiceReads() throws Exception {
        install("com.zeta", "Zeta");
        install("com.alpha", "Alpha");
        install("com.dotted", "com.dotted");
        // The same checks run on both screens with the tables swapped, so each screen is shown to
        // write only its own table. The block screen's unblock-all leaves both tables empty before
        // the disable screen runs.
        appScreen(R.id.open_block_apps, NotificationDatabase::getBlockedApps, NotificationDatabase::getDisabledApps);
        appScreen(R.id.open_disable_apps, NotificationDatabase::getDisabledApps, NotificationDatabase::getBlockedApps);
    }

    @Test
    public void wallpaperSwatchesPreviewTheirColourAndDoneStoresIt() throws Exception {
        WallpapersActivity w = open(R.id.open_wallpapers);
        View preview = w.findViewById(R.id.ll_color_view);
        // Swatches wall_color_1 to wall_color_38 are looked up by id name and map to
        // WALLPAPER_COLORS[n - 1]; each tap must colour the preview.
        for (int n = 1; n <= 38; n++) {
            w.findViewById(w.getResources().getIdentifier("wall_color_" + n, "id", w.getPackageName())).performClick();
            assertEquals(Color.parseColor(PrefKeys.WALLPAPER_COLORS[n - 1]), ((ColorDrawable) preview.getBackground()).getColor());
        }
        w.findViewById(R.id.wall_color_5).performClick();
        w.findViewById(R.id.fab_wall_done).performClick();
        // Swatch 5 is stored as index 4 under its preference key, and done closes the screen.
        assertEquals(4, prefs.getInt("KEY_SELECTED_COLOR_INDEX9iik"));
        assertTrue(w.isFinishing());
    }
}
