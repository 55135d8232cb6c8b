/*
 * Runs an Android service that draws three overlay windows and keeps them in step with a SQLite
 * notifications table: a draggable head with a count badge, a short-lived popup beside it, and a
 * notification list that slides up from the bottom. Each start intent that carries notification
 * extras becomes a NotificationInfo. It is written as an unread row, cached in the static key map
 * when it has a content intent, and shown in the popup. The list is rebuilt on each head tap,
 * either as a swipeable RecyclerView or as a card stack. Opening, reading and deleting all go
 * through shared helpers that post a KeyReceivedEvent, change the database, reload the in-memory
 * list and refresh the badge. initViews must have run before any popup, list or configuration
 * call, because those paths use the window manager and views it creates.
 */
package com.gardatix.chocolate.nm.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatix.chocolate.nm.App;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.db.NotificationDatabase;
import com.gardatix.chocolate.nm.libs.a.BubbleLayout;
import com.gardatix.chocolate.nm.libs.a.StopListener;
import com.gardatix.chocolate.nm.libs.a.TrashManager;
import com.gardatix.chocolate.nm.libs.a.TrashTarget;
import com.gardatix.chocolate.nm.libs.tindercard.SwipeFlingAdapterView;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.AppState;
import com.gardatix.chocolate.nm.nologic.DefaultAdapter;
import com.gardatix.chocolate.nm.nologic.ItemActionListener;
import com.gardatix.chocolate.nm.nologic.ItemClickHolder;
import com.gardatix.chocolate.nm.nologic.NotificationEvents;
import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;
import com.gardatix.chocolate.nm.nologic.TinderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The service is the StopListener whose stopSelfNow ends it, and the ItemActionListener handed to
 * both list adapters. It is also passed as the second argument to TrashManager, and registered
 * with EventBus between onCreate and onDestroy.
 */
public class ChatHeadService extends Service implements StopListener, ItemActionListener {

    /**
     * Milliseconds to wait before showing the popup for the first start. showMessage reads
     * chatHeadView.getHeight() and chatHeadImage.getWidth(), and both are zero until the views
     * added earlier in that same start have been laid out.
     */
    private static final int SCREEN_DELAY = 300;
    /**
     * Badge count, persisted under NOTIFICATION_COUNT and restored in initViews. It goes up once
     * per counted start intent, down once per popup tap, and back to zero on delete-all. It is
     * static, so it outlives a single service instance within the process.
     */
    public static int notificationCount = 0;
    /**
     * True while the list overlay is meant to be open. Every close path ends in hideList, which
     * clears it. The head's click listener reads it to decide whether a tap opens or closes the
     * list.
     */
    public static boolean listShown = false;
    /**
     * Recent notifications keyed by notification key, kept only for those that arrived with a
     * content intent. openNotification falls back to this map when a list entry has no intent of
     * its own. Because the size check runs before each put, it holds at most 21 entries when keys
     * are distinct.
     */
    public static Map<String, NotificationInfo> notificationMap;
    /**
     * Keys in the order they were put into notificationMap, oldest at index 0, so eviction can
     * drop the oldest entry.
     */
    public static List<String> keyOrder;
    /**
     * The head's icon view. Its alpha is dimmed to the user's preference while idle and set to
     * MAX_ALPHA while the popup or list is showing. When the round style is used it shows the icon
     * of the newest notification's app.
     */
    public static ImageView chatHeadImage;
    /**
     * Backing list for whichever adapter is active. Most changes replace its contents with
     * notificationDb.getAll(), so a position is only valid until the next reload.
     */
    public List<NotificationInfo> notifications = new ArrayList<>();
    public DefaultAdapter defaultAdapter;
    public TinderAdapter tinderAdapter;
    /**
     * List returned by getAll when the default list is built; its items are copied into
     * notifications.
     */
    public ArrayList<NotificationInfo> notificationsSnapshot;
    /**
     * Colour data resolved from the theme's notificationItemBackground attribute each time the
     * default list opens.
     */
    int itemBackground;
    /**
     * List window height: 70 percent of the stored height for the current orientation, computed in
     * initViews and again in onConfigurationChanged.
     */
    int listHeight;
    WindowManager windowManager;
    SwipeFlingAdapterView tinderView;
    ImageView muteIcon;
    PrefsManager prefs;
    NotificationDatabase notificationDb;
    LinearLayout listLayout;
    /**
     * Both handlers are created while the service is constructed, so their runnables run on the
     * main thread, where the views may be touched.
     */
    Handler alphaHandler = new Handler();
    Handler popupHandler = new Handler();
    String logTag = getClass().getSimpleName();
    /**
     * Posted with the chosen popup duration. showMessage removes any pending copy before posting
     * again, so only the most recent popup's timer hides it.
     */
    Runnable hidePopupRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupView != null) {
                popupView.setVisibility(View.GONE);
            }
        }
    };
    private RelativeLayout chatHeadView;
    private RelativeLayout removeView;
    private ImageView removeImage;
    private LinearLayout popupView;
    private LinearLayout actionsLayout;
    private LinearLayout messagesLayout;
    private TextView popupTitle;
    private TextView countText;
    private TextView summaryText;
    private TextView appNameText;
    private ImageView appIcon;
    private LinearLayout popupContent;
    /**
     * Read from preferences in initViews. Each becomes the base for listHeight when the device is
     * in that orientation.
     */
    private int portraitHeight;
    private int landscapeHeight;
    /**
     * Filled in initViews and refreshed on rotation. Its width is used for left or right snapping
     * of the head and for the popup's width.
     */
    private Point screenSize = new Point();
    /**
     * The notification most recently built in onStartCommand. A tap on the popup content marks it
     * read and sends its content intent.
     */
    private NotificationInfo currentNotification;
    /**
     * Defaults until initState loads the saved values. 0, 800 and left are the same values
     * initState writes on first run.
     */
    private boolean headIsLeft = true;
    private String tickerText = "";
    private int headX = 0;
    private int headY = 800;
    private TrashManager trashManager;
    /**
     * 0 selects the RecyclerView list and 1 the card stack. It is read from PrefKeys.LIST_TYPE in
     * initState and mirrored into AppState.
     */
    int listType = 0;
    private int themeId = 0;
    private int headStyle = PrefKeys.HEAD_STYLE_ROUND;
    /**
     * Restores the dimmed alpha once the popup duration ends, but only when the list is not
     * visible. For an alpha preference of 50 the image gets half of MAX_ALPHA, truncated to an
     * int.
     */
    Runnable alphaRunnable = new Runnable() {
        @Override
        public void run() {
            if (listLayout.getVisibility() != View.VISIBLE) {
                if (chatHeadImage != null) {
                    int alpha = AppConstants.getAlpha(prefs);
                    int finalAlpha = (int) (alpha * (PrefKeys.MAX_ALPHA / 100.00));
                    chatHeadImage.setImageAlpha(finalAlpha);
                }
            }
        }
    };
    private boolean hideNotificationsOnEmpty = true;
    /**
     * Makes initViews a one-time step, so windows are never added to the window manager twice.
     */
    private boolean viewsCreated = false;
    /**
     * Mirrors the MUTE preference. The mute icon flips it and writes it back.
     */
    boolean muted = false;
    /**
     * Set after the first card-mode open, so the fling and click listeners on tinderView are
     * attached only once.
     */
    boolean tinderInitialized = false;
    Paint paint = new Paint();

    public ChatHeadService() {
    }

    /**
     * Returning null means the service cannot be bound; it is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(logTag, "onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean ret = super.onUnbind(intent);
        Log.i(logTag, "onUnbind");
        return ret;
    }

    /**
     * On rotation, hides the popup and recomputes listHeight from the stored height for the new
     * orientation. It then re-adds the list window with fresh parameters. Orientations other than
     * portrait and landscape keep the previous listHeight. For a stored portrait height of 1000,
     * listHeight becomes 1000 * 70 / 100 = 700.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the width used by onHeadReleased and showMessage for left or right decisions,
        // since width and height swap on rotation.
        windowManager.getDefaultDisplay().getSize(screenSize);
        WindowManager.LayoutParams listLayoutParams;

        // The popup is positioned from the old screen geometry, so it is hidden rather than left
        // in the wrong place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(AppConstants.LOG_TAG, "ChatHeadService.onConfigurationChanged -> landscap");
            if (popupView != null) {
                popupView.setVisibility(View.GONE);
            }

            listHeight = landscapeHeight * 70 / 100;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(AppConstants.LOG_TAG, "ChatHeadService.onConfigurationChanged -> portrait");

            if (popupView != null) {
                popupView.setVisibility(View.GONE);
            }

            listHeight = portraitHeight * 70 / 100;
        }

        // With the lock-screen option, the list uses TYPE_SYSTEM_ERROR plus FLAG_SHOW_WHEN_LOCKED
        // so it can appear above the keyguard. Otherwise it uses TYPE_PHONE. Both variants add
        // FLAG_NOT_TOUCH_MODAL so touches outside the list reach the windows behind it.
        if (prefs.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN)) {

            listLayoutParams = new WindowManager.LayoutParams(

                WindowManager.LayoutParams.MATCH_PARENT, listHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,

                PixelFormat.TRANSLUCENT);
        } else {

            listLayoutParams = new WindowManager.LayoutParams(

                WindowManager.LayoutParams.MATCH_PARENT, listHeight,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,

                PixelFormat.TRANSLUCENT);
        }

        // Bottom gravity anchors the list to the bottom edge, whatever height it gets.
        listLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
        listLayoutParams.gravity = Gravity.BOTTOM;

        // A view can be attached to the window manager only once. Removing and re-adding it is how
        // the new size and flags take effect here.
        windowManager.removeView(listLayout);

        windowManager.addView(listLayout, listLayoutParams);
    }

    /**
     * Registers with EventBus before initState so onMessage can already receive events. initState
     * opens the database and preferences that every later method uses.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(AppConstants.LOG_TAG, "ChatHeadService.onCreate()");
        EventBus.getDefault().register(this);
        initState();
    }

    /**
     * Tears down in a fixed order. The list is closed first, while the database is still open,
     * because hideList reads it. Then the trash manager's windows and bubbles, the popup, the
     * remove view and the list are removed. The database is closed last and the service
     * unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy");
        super.onDestroy();

        // hideList must run before notificationDb.close() below, since it calls getAll and
        // updateCountBadge.
        if (listLayout != null && listShown) {
            listLayout.setVisibility(View.GONE);
            hideList();
        }

        // Each bubble holds the head view, so removing the bubbles also takes the head off the
        // screen. The bubble list is cleared so the manager holds no detached views.
        if (trashManager != null) {
            TrashManager manager = trashManager;
            manager.windowManager.removeViewImmediate(manager.observerView);
            manager.windowManager.removeViewImmediate(manager.trashTarget);
            int size = manager.bubbles.size();
            for (int index = 0; index < size; index++) {
                BubbleLayout bubble = manager.bubbles.get(index);
                manager.windowManager.removeViewImmediate(bubble);
            }
            manager.bubbles.clear();
        }

        // Each null check covers a service destroyed before initViews created that view.
        if (popupView != null) {
            windowManager.removeView(popupView);
        }

        if (removeView != null) {
            windowManager.removeView(removeView);
        }

        if (listLayout != null) {
            windowManager.removeView(listLayout);
        }
        // Closed after every step above that touches the database.
        notificationDb.close();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads everything the views need before they are built: the database, preferences, the saved
     * head position, list type, head style and theme. It runs from onCreate, and again from
     * onStartCommand if the database field is still null.
     */
    private void initState() {
        /* Open the DB */
        notificationDb = new NotificationDatabase(this);

        /* Init Prefs */
        prefs = PrefsManager.getInstance(this);
        // The first run stores the defaults (x 0, y 800, left side), so later reads and
        // onHeadReleased always find a saved position.
        if (prefs.getBoolean("IS_HEAD_POSITION_SET")) {
            headX = prefs.getInt("HEAD_POS_X");
            headY = prefs.getInt("HEAD_POS_Y");
            headIsLeft = prefs.getBoolean("HEAD_IS_LEFT");
        } else {
            prefs.putBoolean("IS_HEAD_POSITION_SET", true);
            prefs.putInt("HEAD_POS_X", 0);
            prefs.putInt("HEAD_POS_Y", 800);
            prefs.putBoolean("HEAD_IS_LEFT", true);
        }
        // Copied into AppState because updateCountBadge and onStartCommand read the head style and
        // list type from there, not from the fields.
        listType = prefs.getInt(PrefKeys.LIST_TYPE);
        headStyle = prefs.getInt(PrefKeys.HEAD_STYLE);
        AppState.getInstance().listType = listType;
        AppState.getInstance().headStyle = headStyle;
        // The theme must be set before initViews inflates layouts, so themed attributes resolve
        // from the chosen style.
        applyTheme();
    }

    /**
     * Maps the THEME preference to a style: 1 dark, 2 blue, 3 orange, and any other value,
     * including 0, the default. It is called again before the default list is built, so the
     * resolveAttribute call there sees the current theme.
     */
    void applyTheme() {
        themeId = prefs.getInt(PrefKeys.THEME);
        if (themeId == 1) {
            setTheme(R.style.DarkTheme);
        } else if (themeId == 2) {
            setTheme(R.style.BlueTheme);
        } else if (themeId == 3) {
            setTheme(R.style.OrangeTheme);
        } else {
            setTheme(R.style.DefaultTheme);
        }
    }


    /**
     * Stops the service on request from the listener side; onDestroy then removes the overlays.
     */
    @Override
    public void stopSelfNow() {
        stopSelf();
    }

    /**
     * Handles a "read" gesture on the list item at pos. It posts a KeyReceivedEvent with the item,
     * then marks the row read, or passes it to update with true when DELETE_ON_READ is set. It
     * then replaces the in-memory list with a fresh getAll() and refreshes the badge, which may
     * stop the service. pos must be a valid index into notifications. Callers notify their adapter
     * afterwards because the list contents change.
     */
    public void readNotification(int pos) {
        Log.i(logTag, "read");
        // The event carries the item before the list is reloaded below, so it still refers to the
        // row the user touched.
        NotificationEvents.KeyReceivedEvent event = new NotificationEvents.KeyReceivedEvent(notifications.get(pos));
        EventBus.getDefault().post(event);

        if (!prefs.getBoolean(PrefKeys.DELETE_ON_READ)) {
            notificationDb.markRead(notifications.get(pos));
        } else {
            notificationDb.update(notifications.get(pos), true);
        }

        // Reloading from the database rather than removing one element keeps the list in the
        // database's order and read state.
        notifications.clear();
        notifications.addAll(notificationDb.getAll());
        updateCountBadge(true);
    }

    /**
     * Opens the entry at position, first marking it read if it is unread. It then picks one of
     * three launch routes: the entry's own content intent, the intent cached in notificationMap
     * under its key, or the app's launcher activity. The list is closed before the launch.
     * Positions past the end are ignored, and any exception inside is logged and swallowed.
     */
    public void openNotification(int position, int listType) {
        // Guards against a stale position from an adapter whose list has since been reloaded to
        // fewer entries.
        if (position < notifications.size()) {

            try {
                NotificationEvents.KeyReceivedEvent event = new NotificationEvents.KeyReceivedEvent(notifications.get(position));
                EventBus.getDefault().post(event);

                // Every in-memory entry sharing the key is set to read, not only the one tapped,
                // so duplicates show the same state before the adapter redraws.
                if (notifications.get(position).unread == 1) {
                    for (int j = 0; j < notifications.size(); j++) {
                        if (notifications.get(j).key.equals(notifications.get(position).key)) {
                            notifications.get(j).unread = 0;
                        }
                    }

                    // Same read-or-delete choice as readNotification, driven by DELETE_ON_READ.
                    if (!prefs.getBoolean(PrefKeys.DELETE_ON_READ)) {
                        notificationDb.markRead(notifications.get(position));
                    } else {
                        notificationDb.update(notifications.get(position), true);
                    }
                    notificationDb.getAll();
                    // Persists the current badge count so a restarted service restores it in
                    // initViews.
                    PrefsManager.getInstance(this).putInt("NOTIFICATION_COUNT", notificationCount);
                    updateCountBadge(true);

                    // The listType argument, not the field, picks which adapter to refresh.
                    // Callers pass 0 from the RecyclerView and 1 from the card view.
                    if (listType == 0) {
                        defaultAdapter.notifyDataSetChanged();
                    } else {
                        tinderAdapter.notifyDataSetChanged();
                    }

                }
                // First route: the intent stored on the entry itself.
                if (notifications.get(position).contentIntent != null) {
                    try {
                        if (listLayout != null && listShown) {
                            listLayout.setVisibility(View.GONE);
                            hideList();
                        }

                        // Sending the PendingIntent launches whatever the posting app attached. A
                        // cancelled intent raises CanceledException, which is only logged.
                        PendingIntent contentIntent = notifications.get(position).contentIntent;
                        contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else if (notificationMap.containsKey(notifications.get(position).key)) {
                    PendingIntent contentIntent = notificationMap.get(notifications.get(position).key).contentIntent;
                    try {
                        if (chatHeadImage != null) {
                            int alpha = AppConstants.getAlpha(prefs);
                            int finalAlpha = (int) (PrefKeys.MAX_ALPHA / 100.00 * alpha);
                            chatHeadImage.setImageAlpha(finalAlpha);
                        }
                        if (listLayout != null && listShown) {
                            listLayout.setVisibility(View.GONE);
                            hideList();
                        }
                        contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Last route: the app's launcher activity. FLAG_ACTIVITY_NEW_TASK is required
                    // when an activity is started from a non-activity context such as the
                    // application object.
                    String packageName = notifications.get(position).packageName;
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    App.getInstance().startActivity(intent);
                    if (listLayout != null && listShown) {
                        listLayout.setVisibility(View.GONE);
                        hideList();
                    }
                }
                // In card mode the front card is always the one opened, so index 0 is dropped from
                // the backing list afterwards.
                if (listType == 1) {
                    notifications.remove(0);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("On item click", e.getMessage());
            }

        }
    }

    /**
     * Adapter-driven action by key: 1 marks the row read, 2 deletes it, and any other value does
     * nothing. The in-memory list and badge are not refreshed here.
     */
    @Override
    public void onItemAction(String key, int action, boolean performOnBackground) {
        if (action == 1) {
            notificationDb.markReadByKey(key);
        } else if (action == 2) {
            notificationDb.deleteByKey(key);
        }

    }

    /**
     * Sets the head icon and the badge from the database. The query's first row is the newest
     * unread notification, or the newest read one when none are unread. For example, with rows A
     * (unread, time 5), B (unread, time 9) and C (read, time 12), B's app icon is used. An empty
     * table falls back to this app's own icon. With redrawList true and STOP_WHEN_EMPTY set, a
     * count of zero or less stops the service.
     */
    public void updateCountBadge(boolean redrawList) {
        NotificationInfo notification = null;

        try {
            SQLiteDatabase db = notificationDb.getReadableDatabase();
            // Sorting on is_unread first puts every unread row ahead of every read one; within
            // each group the newest post_time comes first.
            String orderQuery = "select * from notifications order by is_unread desc , post_time desc";
            Cursor c = db.rawQuery(orderQuery, null);


            // Only the package name of the first row is needed, so one moveToFirst is enough.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();

                String packageName = c.getString(c.getColumnIndex("package_name"));
                notification = new NotificationInfo();
                notification.packageName = packageName;
            }
            c.close();

            String packageName;
            // With no rows, the icon lookup uses this app's package.
            if (notification == null) {
                packageName = getPackageName();
            } else packageName = notification.packageName;
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
            Drawable icon = getPackageManager().getApplicationIcon(ai);

            // The rectangular head style keeps its layout's own image, so only the round style
            // shows app icons.
            if (AppState.getInstance().headStyle == PrefKeys.HEAD_STYLE_ROUND) {
                chatHeadImage.setImageDrawable(icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The badge logic sits outside the try, so an uninstalled package (NameNotFoundException)
        // leaves the old icon but still updates the count.
        if (notificationCount <= 0) {
            countText.setVisibility(View.GONE);
            // An empty count also clears NLService's recent-notification collection.
            NLService.recentNotifications.clear();
            if (redrawList) {
                // Callers that pass false, such as showMessage and the first build of the default
                // list, can never stop the service from here.
                if (prefs.getBoolean(PrefKeys.STOP_WHEN_EMPTY)) {
                    try {
                        hideNotificationsOnEmpty = false;
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The count is drawn as plain decimal text, for example 3 becomes "3".
            countText.setVisibility(View.VISIBLE);
            countText.setText(notificationCount + "");
        }
    }

    /**
     * Snaps the head to the nearer side and saves its position, but only when moved is false and
     * the device is in portrait. Left means x = 0; right means x = screen width minus head width.
     * With width 1080, a release at finalX 600 (over 540) and a 150-pixel head, x becomes 930. The
     * y coordinate is kept as released.
     */
    @Override
    public void onHeadReleased(boolean moved, int finalX, int finalY) {
        // In landscape, or when moved is true, nothing is saved and the stored position is left as
        // it was.
        if (!moved) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int x = 0;
            // Exactly half the width counts as left.
            if (finalX <= screenSize.x / 2) {
                headIsLeft = true;
            } else {
                headIsLeft = false;
                    // Right alignment uses the width of the head view itself, so the head ends at
                    // the screen edge.
                    x = screenSize.x - chatHeadView.getWidth();
            }


            // These preferences feed the next initState, and showMessage reads HEAD_IS_LEFT to
            // place the popup.
            prefs.putBoolean("HEAD_IS_LEFT", headIsLeft);
            prefs.putInt("HEAD_POS_X", x);
            prefs.putInt("HEAD_POS_Y", finalY);
            headX = x;
            headY = finalY;
            // The side flag is recomputed from the stored x, so the saved flag always matches the
            // saved position.
            if (headX <= screenSize.x / 2) {
                headIsLeft = true;
            } else {
                headIsLeft = false;
            }

            prefs.putBoolean("HEAD_IS_LEFT", headIsLeft);
        }
        }
    }

    /**
     * Common close path for the list. It clears listShown, dims the head back to the preference
     * alpha, refreshes the badge with redrawList true (which can stop the service when empty) and
     * persists the count. Callers hide listLayout themselves before calling it.
     */
    public void hideList() {
        listShown = false;

        if (chatHeadImage != null) {
            int alpha = AppConstants.getAlpha(prefs);
            int finalAlpha = (int) (alpha * (PrefKeys.MAX_ALPHA / 100.00));
            chatHeadImage.setImageAlpha(finalAlpha);
        }
        // The database is read before the badge refresh, so the badge reflects the latest rows.
        notificationDb.getAll();
        updateCountBadge(true);
        PrefsManager.getInstance(this).putInt("NOTIFICATION_COUNT", notificationCount);
    }

    /**
     * Handles a delete gesture. Unlike readNotification, it always passes the row to update with
     * true, whatever DELETE_ON_READ says. It then reloads the list and refreshes the badge.
     * position must be a valid index.
     */
    public void deleteNotification(int position) {
        Log.i(logTag, "delete");
        NotificationEvents.KeyReceivedEvent event = new NotificationEvents.KeyReceivedEvent(notifications.get(position));
        EventBus.getDefault().post(event);

        // The event is posted before this change, with the item still taken from the old list.
        notificationDb.update(notifications.get(position), true);
        notifications.clear();
        notifications.addAll(notificationDb.getAll());
        updateCountBadge(true);
    }

    /**
     * Entry point for each startService call. It makes sure views and state exist, turns counted
     * intents into a NotificationInfo, and stores and shows it unless an unread copy is already in
     * the database. The return value depends only on startId. A first start returns the Service
     * default, a sticky mode under which the system may restart the service with a null intent.
     * Later starts return START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // Views are created before anything else, because showMessage and updateCountBadge need
        // the head, badge and popup views.
        if (!viewsCreated) {
            initViews();
        }

        Log.i(logTag, "onStartCommand");

        // Covers a start arriving on an instance whose state was never loaded.
        if (notificationDb == null) {
            initState();

        }

        // Only intents with extras and without the DONT_COUNT extra count as a new notification; a
        // null intent, as delivered on a sticky restart, or one with no extras skips straight to
        // the start-id handling at the end.
        if (intent != null && intent.getExtras() != null && !intent.getExtras().getBoolean("DONT_COUNT")) {

            Bundle extras = intent.getExtras();
            if (!extras.getBoolean("DONT_COUNT")) {
                // The count goes up once for every counted intent, before the duplicate check, and
                // is persisted right away.
                notificationCount++;
                notificationDb.getAll();
                PrefsManager.getInstance(this).putInt("NOTIFICATION_COUNT", notificationCount);
            }


            // Built from the extras, or with only a "Testing" title for a test intent. It is
            // declared final so the delayed runnable below can capture it.
            final NotificationInfo current = new NotificationInfo();

            if (extras != null && !extras.getBoolean("DONT_COUNT")) {

                // A test intent skips every extra except the title. Its packageName and key stay
                // null, so the same-package duplicate check below does not run for it.
                if (!extras.getBoolean(AppConstants.TEST_NOTIFICATION)) {
                    /* Read all the extras */
                    String tag = extras.getString("notification_tag");

                    String ticker = extras.getString("ticker_text");
                    String title = extras.getString("notification_title");
                    String titleBig = extras.getString("notification_title_big");
                    String text = extras.getString("notification_text");
                    String subText = extras.getString("notification_subText");
                    String infoText = extras.getString("notification_infoText");
                    String summaryText = extras.getString("notification_summaryText");
                    String bigText = extras.getString("notification_bigText");
                    String packageName = extras.getString("package_name");
                    String extraLines = extras.getString("POSTS_COLUMN_EXTRA_LINESsd");
                    int id = extras.getInt("notification_id");
                    String key = extras.getString("notification_key");
                    PendingIntent contentIntent = (PendingIntent) extras.get("content_intent");
                    long timestamp = extras.getLong("post_time");

                    current.tickerText = ticker;
                    current.title = title;
                    current.titleBig = titleBig;
                    current.text = text;
                    current.subText = subText;
                    current.infoText = infoText;
                    current.summaryText = summaryText;
                    current.bigText = bigText;
                    current.packageName = packageName;
                    current.postTime = timestamp;
                    current.contentIntent = contentIntent;
                    current.tag = tag;
                    current.extraLines = extraLines;
                    current.id = id;
                    current.key = key;
                } else {
                    // A test intent reaches the popup only if it also carries ticker_text or
                    // notification_title extras, because the check below reads those directly.
                    current.title = "Testing";
                }
            }

            // Stored in a field so the popup's click listener can act on it later.
            currentNotification = current;


            String title = null;
            if (extras != null) {
                // The tickerText field is overwritten on every counted start, including with null.
                tickerText = extras.getString("ticker_text");
                title = extras.getString("notification_title");
            }
            // A notification with neither a ticker nor a title is counted but neither stored nor
            // shown.
            if ((tickerText != null && tickerText.length() > 0) ||
                (title != null && title.length() > 0)) {

                // Check whether the notification is already stored as unread
                boolean storedAsUnread = false;

                // The stored rows are read once and compared with current using
                // NotificationInfo.equals. A match only counts when the row is still unread.
                List<NotificationInfo> storedNotifications = notificationDb.getAll();
                // Notifications from this app itself are never treated as already stored.
                if (current.packageName != null && !current.packageName.equals(getApplicationContext().getPackageName())) {
                    for (NotificationInfo dbNotification : storedNotifications) {
                        if (dbNotification.unread == 1 && dbNotification.equals(current)) {
                            storedAsUnread = true;

                            break;
                        }
                    }
                }

                // Every in-memory entry that AppConstants.isSameNotification matches with current
                // is dropped. When the list is open, showMessage then puts current back at index
                // 0, so it replaces the old copy rather than duplicating it.
                for (Iterator<NotificationInfo> iter = notifications.iterator(); iter.hasNext(); ) {
                    NotificationInfo not = iter.next();

                    if (AppConstants.isSameNotification(not, current)) {
                        iter.remove();
                    }

                }

                // For a notification already stored as unread, the saved count is written from
                // the in-memory count, which getAll() above has set back to the unread rows.
                if (storedAsUnread && notificationCount > 0) {
                    PrefsManager.getInstance(this).putInt("NOTIFICATION_COUNT", notificationCount);
                }

                // A notification already stored as unread is neither cached, written, nor shown
                // again.
                if (!storedAsUnread) {
                    if (notificationMap == null) {
                        notificationMap = new HashMap<String, NotificationInfo>();
                    }
                    if (keyOrder == null) {
                        keyOrder = new ArrayList<String>();
                    }
                    // Evicts the oldest key once the map holds more than 20 entries. With 21
                    // entries, one is removed before the put below, so the map returns to 21.
                    if (notificationMap.size() > 20) {
                        notificationMap.remove(keyOrder.get(0));
                        keyOrder.remove(0);
                    }
                    // Only notifications that can be launched are cached, since openNotification
                    // uses the map purely for its content intent.
                    if (currentNotification.contentIntent != null) {
                        notificationMap.put(currentNotification.key, currentNotification);
                        keyOrder.add(currentNotification.key);
                    }

                    prefs.getBoolean(PrefKeys.HIDE_APP).booleanValue();
                    NotificationDatabase db = notificationDb;
                    NotificationInfo stored = currentNotification;
                    // The row is written through raw ContentValues with the same column names the
                    // extras use. is_unread is set to 1 so the badge query sorts the row first.
                    SQLiteDatabase writableDatabase = db.getWritableDatabase();
                    // update is called with false before the insert.
                    db.update(stored, false);
                    ContentValues values = new ContentValues();
                    values.put("id", stored.id);
                    values.put("notification_key", stored.key);
                    int currentListType = AppState.getInstance().listType;
                    // POSTS_COLUMN_KEY_TWO takes one of three forms. With the composite option it
                    // is packageName + id + tag, so "com.app", 7 and "msg" give "com.app7msg", and
                    // a null tag adds the text "null". In the default list with a tag, every
                    // occurrence of the tag inside the key is replaced by "null", so key
                    // "k:chat:1" with tag "chat" becomes "k:null:1". Otherwise it is the plain
                    // key.
                    if (AppConstants.useCompositeKey()) {
                        values.put("POSTS_COLUMN_KEY_TWO", stored.packageName + stored.id + stored.tag);
                    } else if (currentListType == 0 && stored.tag != null) {
                        values.put("POSTS_COLUMN_KEY_TWO", stored.key.replace(stored.tag, "null"));
                    } else {
                        values.put("POSTS_COLUMN_KEY_TWO", stored.key);
                    }
                    values.put("notification_tag", stored.tag);
                    values.put("ticker_text", stored.tickerText);
                    values.put("notification_title", stored.title);
                    values.put("notification_title_big", stored.titleBig);
                    values.put("notification_text", stored.text);
                    values.put("notification_subText", stored.subText);
                    values.put("notification_infoText", stored.infoText);
                    values.put("notification_summaryText", stored.summaryText);
                    values.put("notification_bigText", stored.bigText);
                    values.put("package_name", stored.packageName);
                    values.put("post_time", stored.postTime);
                    values.put("POSTS_COLUMN_EXTRA_LINESsd", stored.extraLines);
                    // Rows are always inserted unread, whatever the read state of the source.
                    values.put("is_unread", 1);
                    writableDatabase.insert("notifications", null, values);

                    notificationDb.getAll();
                    /** Update head icon */
                    if (AppState.getInstance().headStyle == PrefKeys.HEAD_STYLE_ROUND) {
                        // With the round head style, the head switches to the newest
                        // notification's app icon. An app that cannot be found leaves the old
                        // icon.
                        try {
                            ApplicationInfo ai = getPackageManager().getApplicationInfo(currentNotification.packageName, 0);
                            Drawable icon = getPackageManager().getApplicationIcon(ai);

                            getPackageManager().getApplicationLabel(ai);

                            chatHeadImage.setImageDrawable(icon);
                        } catch (final PackageManager.NameNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // On a first start the popup waits SCREEN_DELAY milliseconds so the newly
                    // added head has a measured size. Later starts show it at once. In both cases
                    // the count is persisted just before showing.
                    if (startId == 1) {
                        final Handler handler
                            = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PrefsManager.getInstance(ChatHeadService.this).putInt("NOTIFICATION_COUNT", notificationCount);
                                showMessage(current);
                            }

                        }, SCREEN_DELAY);

                    } else {
                        PrefsManager.getInstance(this).putInt("NOTIFICATION_COUNT", notificationCount);

                        showMessage(current);
                    }


                }
            }
        }
        // For a first start initViews is called again, which does nothing because viewsCreated is
        // already set.
        if (startId == 1) {
            initViews();
            return super.onStartCommand(intent, flags, startId);
        } else {
            // Later starts are not recreated by the system if the process is killed.
            return START_NOT_STICKY;
        }
    }

    /**
     * Shows message in the popup next to the head and refreshes the badge with redrawList false,
     * so it never stops the service. In landscape, or when only the count should show, nothing
     * else happens. The popup hides, and the head dims again, after the chosen duration. When the
     * list is open, message is also put at the top of the list.
     */
    private void showMessage(NotificationInfo message) {

        // Guards calls that arrive before initViews built the popup.
        if (popupView == null) {
            initViews();
        }

        // Refreshes the head icon and count before the popup appears; false keeps a zero count
        // from stopping the service here.
        updateCountBadge(false);

        boolean showOnlyCount = prefs.getBoolean(PrefKeys.KEY_SHOW_ONLY_COUNT);

        // Only portrait gets a popup, matching onConfigurationChanged, which hides it on a
        // rotation to landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


            if (!showOnlyCount) {
                if (popupView != null && chatHeadView != null) {
                    actionsLayout.setVisibility(View.GONE);
                    messagesLayout.setVisibility(View.VISIBLE);

                    Log.d(AppConstants.LOG_TAG, "ChatHeadService.showMsg -> message=" + message);
                    String title = "";
                    // The title falls back from title to titleBig to tickerText and stays empty
                    // when all are null.
                    if (message.title != null) {
                        title += message.title;
                    } else if (message.titleBig != null) {
                        title += message.titleBig;
                    } else if (message.tickerText != null) {
                        title += message.tickerText;
                    }

                    // The body falls back from summaryText to text, subText, bigText and
                    // tickerText, using the first that AppConstants.isEmpty does not reject.
                    if (!AppConstants.isEmpty(message.summaryText)) {
                        summaryText.setText(message.summaryText);
                    } else if (!AppConstants.isEmpty(message.text)) {
                        summaryText.setText(message.text);
                    } else if (!AppConstants.isEmpty(message.subText)) {
                        summaryText.setText(message.subText);
                    } else if (!AppConstants.isEmpty(message.bigText)) {
                        summaryText.setText(message.bigText);
                    } else if (!AppConstants.isEmpty(message.tickerText)) {
                        summaryText.setText(message.tickerText);
                    } else {
                        summaryText.setText("");
                    }

                    String packageName = message.packageName;
                    ApplicationInfo ai;
                    try {
                        ai = getPackageManager().getApplicationInfo(packageName, 0);
                        Drawable icon = getPackageManager().getApplicationIcon(ai);
                        CharSequence name = getPackageManager().getApplicationLabel(ai);

                        appIcon.setImageDrawable(icon);
                        appNameText.setText(name.toString());
                    } catch (final PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }

                    popupTitle.setText(title);
                    // Pending hide and re-dim timers from an earlier popup are cancelled, so that
                    // popup's timers cannot cut this one short.
                    alphaHandler.removeCallbacks(alphaRunnable);
                    popupHandler.removeCallbacks(hidePopupRunnable);

                    chatHeadView.getLayoutParams();
                    LayoutParams popupParams = (LayoutParams) popupView.getLayoutParams();

                    ViewGroup.LayoutParams contentParams = popupContent.getLayoutParams();
                    // The popup content is made as tall as the head, so the two line up.
                    contentParams.height = chatHeadView.getHeight();


                    // Content width is the screen width minus two head widths for the round style,
                    // or four for the rectangular one. With width 1080 and a 150-pixel round head
                    // this gives 780.
                    int headWidth = chatHeadImage.getWidth();
                    if (prefs.getInt(PrefKeys.HEAD_STYLE) == PrefKeys.HEAD_STYLE_RECT) {
                        contentParams.width = screenSize.x - headWidth * 4;
                    } else {
                        contentParams.width = screenSize.x - headWidth * 2;
                    }
                    // On the left, the popup starts one head width (two for the rectangular style)
                    // to the right of the head's x and its text is left-aligned. On the right, it
                    // starts that same distance from the left edge and its text is right-aligned.
                    // With a 150-pixel round head on the right, a 780-wide popup spans 150 to 930,
                    // leaving the last 150 pixels for the head.
                    if (prefs.getBoolean("HEAD_IS_LEFT")) {
                        if (prefs.getInt(PrefKeys.HEAD_STYLE) == PrefKeys.HEAD_STYLE_RECT) {
                            popupParams.x = headWidth * 2 + headX;
                        } else {
                            popupParams.x = headWidth + headX;
                        }
                        popupContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        if (prefs.getInt(PrefKeys.HEAD_STYLE) == PrefKeys.HEAD_STYLE_RECT) {
                            popupParams.x = headWidth * 2;
                        } else {
                            popupParams.x = headWidth;
                        }
                        popupContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }


                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    // The popup window uses bottom gravity, so y counts up from the bottom edge
                    // while headY counts down from the top. With height 1920, headY 800, a
                    // 150-pixel head and 20dp as 60 pixels, y = 1920 - 800 - 150 - 60 = 910.
                    popupParams.y = height - headY - chatHeadView.getHeight() - AppConstants.dpToPx(this, 20);

                    popupView.setVisibility(View.VISIBLE);
                    popupContent.setVisibility(View.VISIBLE);
                    try {
                        // A failed layout update is only logged, so the popup may stay where it
                        // last was.
                        windowManager.updateViewLayout(popupView, popupParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The head is drawn at full opacity while the popup shows; alphaRunnable dims
                    // it again later.
                    if (chatHeadImage != null) chatHeadImage.setImageAlpha(PrefKeys.MAX_ALPHA);

                    // The saved duration preference is an index into POPUP_DELAYS, and the same
                    // delay drives both the hide timer and the re-dim timer.
                    int delayIndex = prefs.getInt(PrefKeys.POPUP_DURATION);
                    PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        powerManager.isScreenOn();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        powerManager.isInteractive();
                    }
                    //Handler to hide the popup if don't touch anywhere
                    popupHandler.postDelayed(hidePopupRunnable,
                        PrefKeys.POPUP_DELAYS[delayIndex]);

                    //Handler to restore alpha of chatHead after delay
                    alphaHandler.postDelayed(alphaRunnable, PrefKeys.POPUP_DELAYS[delayIndex]);

                    try {
                        // While the list is open, the new message goes to index 0 and the active
                        // adapter redraws. Failures are logged, not thrown.
                        if (listLayout != null && listShown && (notifications != null)) {
                            notifications.add(0, message);
                            if (listType == 0) {
                                defaultAdapter.notifyDataSetChanged();
                            } else if (listType == 1) {
                                tinderAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        Log.e("chat head service", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Creates all overlay windows once. In order, it builds the hidden remove view, the head view
     * for the chosen style with its click listener, the head image and badge, and the trash
     * manager with a bubble wrapping the head. It then adds the hidden popup with its listeners
     * and the hidden list inside a key-listening container. prefs must already be set by
     * initState.
     */
    private void initViews() {
        // Makes the method idempotent: onStartCommand and showMessage may call it repeatedly.
        if (!viewsCreated) {

            // Set first, so a re-entrant call during setup returns at once.
            viewsCreated = true;

            //Init window manager
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            //Init layout inflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            //Init the remove view
            removeView = (RelativeLayout) inflater.inflate(R.layout.remove, null);
            // The remove view uses the lock-screen-capable TYPE_SYSTEM_ERROR window and is added
            // hidden.
            LayoutParams paramRemove = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Top-left gravity makes the window's x and y plain offsets from the top-left corner.
            paramRemove.gravity = Gravity.TOP | Gravity.LEFT;
            removeView.setVisibility(View.GONE);
            removeImage = removeView.findViewById(R.id.remove_img);


            paramRemove.windowAnimations = android.R.style.Animation_Toast;
            windowManager.addView(removeView, paramRemove);
            // Any style value other than round or rectangular leaves chatHeadView unset for the
            // code below.
            if (headStyle == PrefKeys.HEAD_STYLE_ROUND) {
                chatHeadView = (RelativeLayout) inflater.inflate(R.layout.chathead, null);
            } else if (headStyle == PrefKeys.HEAD_STYLE_RECT) {
                chatHeadView = (RelativeLayout) inflater.inflate(R.layout.chathead_rect, null);
            }

            /** Set the layout's event listeners */
            chatHeadView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A head tap toggles the list. When it is open, it is hidden and hideList
                    // runs. When it is closed, the list for the current listType is rebuilt from
                    // the database, the list window is re-added with fresh parameters, and the
                    // head goes to full opacity.
                    if (listLayout != null && listShown) {
                        listLayout.setVisibility(View.GONE);
                        listShown = false;
                        hideList();
                    } else {
                        // Reads the database before the list is built.
                        notificationDb.getAll();
                        listShown = true;
                        boolean showOnLockScreen = prefs.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN);

                        // The list is shown before it is filled; the adapters are attached in the
                        // steps below.
                        listLayout.setVisibility(View.VISIBLE);
                        // Default list: each opening creates a new adapter over a new list object
                        // and attaches a new swipe helper to the RecyclerView.
                        if (listType == 0) {
                            applyTheme();
                            listShown = true;
                            RecyclerView listView = listLayout.findViewById(R.id
                                .notifications_list_view);

                            FloatingActionButton hideList = (FloatingActionButton) listLayout
                                .findViewById(R.id.fab_hide_list);
                            hideList.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View view) {
                                    listLayout.setVisibility(View.GONE);
                                    listShown = false;
                                    hideList();
                                }
                            });
                            // The RecyclerView gets a vertical linear layout manager.
                            listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                            // The holder is looked up in the view's tag first, so repeated
                            // openings reuse one holder, and the listener is replaced each time.
                            ItemClickHolder itemClickHolder = (ItemClickHolder) listView.getTag(R.id.item_click_support);
                            if (itemClickHolder == null) {
                                itemClickHolder = new ItemClickHolder(listView);
                            }

                            // A click on the current item opens it. Any other click only marks
                            // that item read and redraws the list.
                            itemClickHolder.listener = new ItemClickHolder.IItemClickListener() {
                                @Override
                                public void onItemClick(ItemClickHolder item,
                                                        View v,
                                                        int position,
                                                        boolean clickedOnCurrent) {


                                    if (clickedOnCurrent) {
                                        openNotification(position, 0);
                                    } else {
                                        readNotification(position);
                                        defaultAdapter.notifyDataSetChanged();
                                    }
                                }


                            };

                            ImageView musicHeadIcon = listLayout.findViewById(R.id.start_music_head);


                            ImageView markAllReadIcon = listLayout.findViewById(R.id.mark_all_read);
                            ImageView deleteAllIcon = listLayout.findViewById(R.id.delete_all);
                            muteIcon = listLayout.findViewById(R.id.mute);
                            // The mute icon starts from the saved MUTE preference, and each tap
                            // flips and saves it.
                            muted = prefs.getBoolean(AppConstants.MUTE);
                            if (muted) {
                                muteIcon.setImageResource(R.drawable.vector_drawable_bell_off_umute);
                            } else {
                                muteIcon.setImageResource(R.drawable.vector_drawable_bell_mute);
                            }

                            // Flips the in-memory flag, swaps the icon to match, and saves the new
                            // value to MUTE.
                            muteIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    muted = !muted;
                                    if (muted) {
                                        muteIcon.setImageResource(R.drawable.vector_drawable_bell_off_umute);
                                    } else {
                                        muteIcon.setImageResource(R.drawable.vector_drawable_bell_mute);
                                    }
                                    prefs.putBoolean(AppConstants.MUTE, muted);

                                }
                            });


                            deleteAllIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Deletes every row, sets the count to zero and clears the
                                    // list. The badge refresh with true may then stop the service
                                    // if STOP_WHEN_EMPTY is on.
                                    notificationDb.deleteAll();
                                    notificationCount = 0;
                                    notifications.clear();
                                    defaultAdapter.notifyDataSetChanged();
                                    updateCountBadge(true);
                                }
                            });


                            markAllReadIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Marks or deletes every listed entry according to
                                    // DELETE_ON_READ, then reloads from the database.
                                    boolean deleteOnRead = prefs.getBoolean(PrefKeys.DELETE_ON_READ);
                                    for (NotificationInfo notification : notifications) {

                                        if (!deleteOnRead) {
                                            notificationDb.markRead(notification);
                                        } else {
                                            notificationDb.update(notification, true);
                                        }
                                    }
                                    notifications.clear();
                                    notifications.addAll(notificationDb.getAll());
                                    defaultAdapter.notifyDataSetChanged();
                                    updateCountBadge(true);
                                }
                            });

                            musicHeadIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });


                            // A fresh list object is created, so the adapter built just below owns
                            // this instance while earlier adapters keep their own.
                            notifications = new ArrayList<>();
                            notifications.clear();

                            // The list is filled from the database each time it opens.
                            notificationsSnapshot = notificationDb.getAll();

                            notifications.addAll(notificationsSnapshot);
                            DefaultAdapter defaultAdapter = new DefaultAdapter(ChatHeadService.this, ChatHeadService.this,
                                notifications, listType);

                            ChatHeadService.this.defaultAdapter = defaultAdapter;
                            listView.setAdapter(defaultAdapter);

                            // The item background is resolved after applyTheme, so it follows the
                            // current theme.
                            TypedValue typedValue = new TypedValue();
                            getTheme().resolveAttribute(R.attr.notificationItemBackground, typedValue, true);
                            itemBackground = typedValue.data;
                            // Only horizontal swipes are allowed, and drag-to-reorder is off
                            // because no drag flags are set. A swipe with direction value 1 or 16
                            // deletes the item; any other direction marks it read. The adapter is
                            // redrawn afterwards.
                            ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
                                @Override
                                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder
                                    viewHolder) {
                                    return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper
                                        .END);
                                }

                                @Override
                                public boolean onMove(RecyclerView recyclerView,
                                                      RecyclerView.ViewHolder viewHolder,
                                                      RecyclerView.ViewHolder target) {

                                    return true;
                                }

                                @Override
                                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                                    if (direction == 1 || direction == 16) {


                                        deleteNotification(viewHolder.getAdapterPosition());
                                    } else {

                                        readNotification(viewHolder.getAdapterPosition());

                                    }

                                    defaultAdapter.notifyDataSetChanged();
                                }

                            };
                            // The helper is attached to the RecyclerView so the swipe callback
                            // above receives swipes.
                            ItemTouchHelper helper = new ItemTouchHelper(callback);
                            helper.attachToRecyclerView(listView);

                            /** Update notification count */
                            updateCountBadge(false);
                        } else if (listType == 1) {
                            // Card mode reuses the list object when one exists, so an
                            // already-created TinderAdapter keeps seeing the same list after the
                            // reload.
                            muted = prefs.getBoolean(AppConstants.MUTE);
                            listShown = true;

                            // The list is filled from the database on each opening.
                            if (notifications == null) {
                                notifications = new ArrayList<NotificationInfo>();
                                notifications = notificationDb.getAll();
                            } else {
                                notifications.clear();
                                notifications.addAll(notificationDb.getAll());
                            }


                            // The card view and its adapter are created only once, then reused on
                            // every later opening.
                            if (tinderView == null) {
                                tinderView = listLayout.findViewById(R.id
                                    .notifications_list_view);
                            }
                            // The adapter is created with the current list and set on the card
                            // view only if it does not exist yet.
                            if (tinderAdapter == null) {
                                tinderAdapter = new TinderAdapter(ChatHeadService.this, ChatHeadService.this,
                                    notifications, listType);
                                tinderView.setAdapter(tinderAdapter);
                            }
                            tinderAdapter.notifyDataSetChanged();


                            // The fling and click listeners are attached on the first card-mode
                            // opening only. A left exit marks the front card read and a right exit
                            // deletes it, both at index 0. A tap opens index 0 in card mode.
                            if (!tinderInitialized) {
                                tinderView.setFlingListener(new SwipeFlingAdapterView.OnFlingListener() {
                                    @Override
                                    public void removeFirstObjectInAdapter() {
                                        Log.i("LIST", "removed object!");
                                        // The card view removes its own front card here; the last
                                        // element is dropped from the backing list so its size
                                        // stays in step. The last card stays for the exit callback
                                        // that follows, which reads index 0, and the list closes.
                                        if (notifications.size() == 1) {
                                            listLayout.setVisibility(View.GONE);
                                            hideList();
                                        } else if (listType == 1) {
                                            notifications.remove(notifications.size() - 1);
                                            tinderAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onLeftCardExit(Object dataObject) {
                                        readNotification(0);
                                    }

                                    @Override
                                    public void onRightCardExit(Object dataObject) {
                                        deleteNotification(0);
                                    }

                                    @Override
                                    public void onAdapterAboutToEmpty(int itemsInAdapter) {
                                    }

                                    @Override
                                    public void onScroll(float scrollProgressPercent) {

                                    }
                                });


                                // Taps always act on index 0, the front card, whichever
                                // itemPosition is reported.
                                tinderView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClicked(int itemPosition, Object dataObject) {
                                        openNotification(0, 1);
                                    }
                                });

                                // The badge is refreshed only on the first card-mode opening.
                                updateCountBadge(true);
                            }
                            // From here on, later openings skip listener setup.
                            tinderInitialized = true;
                        }

                        final LayoutParams listLayoutParams;

                        // Same two window types as in onConfigurationChanged, chosen by the
                        // lock-screen preference. FLAG_NOT_TOUCH_MODAL lets touches outside the
                        // open list pass to other windows.
                        if (showOnLockScreen) {
                            listLayoutParams = new LayoutParams(

                                LayoutParams.MATCH_PARENT, listHeight,
                                LayoutParams.TYPE_SYSTEM_ERROR,
                                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams
                                    .FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams
                                    .FLAG_NOT_TOUCH_MODAL,

                                PixelFormat.TRANSLUCENT);
                        } else {
                            listLayoutParams = new LayoutParams(

                                LayoutParams.MATCH_PARENT, listHeight,
                                LayoutParams.TYPE_PHONE,

                                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams
                                    .FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_TOUCH_MODAL,

                                PixelFormat.TRANSLUCENT);
                        }
                        // This opening uses the toast animation, while initViews and
                        // onConfigurationChanged use the dialog animation.
                        listLayoutParams.windowAnimations = android.R.style.Animation_Toast;

                        listLayoutParams.gravity = Gravity.BOTTOM;

                        // Removing and re-adding the list window applies the new size and flags,
                        // as in onConfigurationChanged.
                        windowManager.removeView(listLayout);
                        windowManager.addView(listLayout, listLayoutParams);
                        notificationDb.getAll();

                        updateCountBadge(true);
                        PrefsManager.getInstance(ChatHeadService.this).putInt("NOTIFICATION_COUNT",
                            notificationCount);


                        // The head goes to full opacity while the list is open; hideList dims it
                        // again.
                        if (chatHeadImage != null) chatHeadImage.setImageAlpha(PrefKeys.MAX_ALPHA);


                    }

                }
            });


            //Init the view components
            chatHeadImage = chatHeadView.findViewById(R.id.chathead_img);

            // Starting alpha is the preference as a percentage of MAX_ALPHA; for 40, the image
            // gets 0.4 × MAX_ALPHA, truncated to an int.
            int alpha = AppConstants.getAlpha(prefs);

            // The percentage is turned into an image alpha value.
            int finalAlpha = (int) (PrefKeys.MAX_ALPHA / 100.00 * alpha);
            chatHeadImage.setImageAlpha(finalAlpha);
            countText = chatHeadView.findViewById(R.id.notification_count);
            // The count is restored from preferences, so the badge survives a service restart.
            notificationCount = PrefsManager.getInstance(this).getInt("NOTIFICATION_COUNT");
            notificationDb.getAll();


            //Get point screen size
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Newer platforms fill the point in one call; older ones read width and height
                // separately.
                windowManager.getDefaultDisplay().getSize(screenSize);
            } else {
                int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
                screenSize.set(width, height);
            }
            //Init the main view params
            LayoutParams paramHead = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                , LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
            paramHead.gravity = Gravity.TOP | Gravity.LEFT;


            paramHead.x = headX;
            paramHead.y = headY;
            paramHead.windowAnimations = android.R.style.Animation_Dialog;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);

            // The trash manager is set up with the trash icons. When the action icon has a
            // drawable, its intrinsic size is recorded before refreshTrash runs.
            trashManager = new TrashManager(getBaseContext(), this);
            trashManager.trashTarget.fixedIcon.setImageResource(R.drawable.ic_trash_fixed);
            TrashTarget trashTarget = trashManager.trashTarget;
            trashTarget.actionIcon.setImageResource(R.drawable.ic_trash_action);
            Drawable actionDrawable = trashTarget.actionIcon.getDrawable();
            // Without a drawable the recorded action icon size is left unchanged.
            if (actionDrawable != null) {
                trashTarget.actionIconWidth = actionDrawable.getIntrinsicWidth();
                trashTarget.actionIconHeight = actionDrawable.getIntrinsicHeight();
            }
            // Refreshes the trash target once the icons and sizes are set.
            trashManager.refreshTrash();
            TrashManager.BubbleParams bubbleParams = new TrashManager.BubbleParams();
            bubbleParams.x = headX;
            bubbleParams.y = headY;
            // A 16dp margin in pixels; at density 3 this is 48.
            bubbleParams.margin = (int) (displaymetrics.density * 16);
            bubbleParams.physics = true;

            // Wrap the chat head in a draggable bubble and attach it together with the trash target
            TrashManager manager = trashManager;
            // The first bubble also adds the observer view and becomes the active bubble. Later
            // bubbles have the trash target removed first, since it is re-added below.
            boolean firstBubble = manager.bubbles.isEmpty();
            BubbleLayout bubble = new BubbleLayout(manager.context);
            bubble.initialX = bubbleParams.x;
            bubble.initialY = bubbleParams.y;
            bubble.setOnTouchListener(manager);
            bubble.shape = bubbleParams.shape;
            bubble.margin = bubbleParams.margin;
            bubble.moveDirection = bubbleParams.moveDirection;
            bubble.physics = bubbleParams.physics;
            // The head is sized by the bubble parameters and becomes the bubble's only child, so
            // dragging the bubble moves the head.
            chatHeadView.setLayoutParams(new FrameLayout.LayoutParams(bubbleParams.width, bubbleParams.height));
            bubble.addView(chatHeadView);
            // Display mode 2 adds the bubble hidden.
            if (manager.displayMode == 2) {
                bubble.setVisibility(View.GONE);
            }
            manager.bubbles.add(bubble);
            manager.trashTarget.listener = manager;
            manager.windowManager.addView(bubble, bubble.windowParams);
            // Runs only when no bubble existed before this one.
            if (firstBubble) {
                manager.windowManager.addView(manager.observerView, manager.observerView.windowParams);
                manager.activeBubble = bubble;
            } else {
                // The trash target is taken off so it can be re-added after the new bubble.
                manager.windowManager.removeViewImmediate(manager.trashTarget);
            }
            // The trash target is added after the newest bubble, so its window stacks above the
            // bubble's.
            manager.windowManager.addView(manager.trashTarget, manager.trashTarget.windowParams);

            // The popup is inflated once and reused for every message; showMessage fills its
            // fields and repositions it.
            popupView = (LinearLayout) inflater.inflate(R.layout.txt, null);

            actionsLayout = popupView.findViewById(R.id.actions);
            messagesLayout = ((LinearLayout) popupView.findViewById(R.id.messages));
            popupTitle = ((TextView) popupView.findViewById(R.id.notification_title));
            appNameText = ((TextView) popupView.findViewById(R.id.app_name));
            summaryText = ((TextView) popupView.findViewById(R.id.sumary));
            appIcon = ((ImageView) popupView.findViewById(R.id.app_icon));
            popupContent = popupView.findViewById(R.id.txt_linearlayout);


            ((ImageView) popupView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing the popup re-dims the head only while the list is hidden, because
                    // the list keeps it at full opacity.
                    if (popupView != null) {
                        popupView.setVisibility(View.GONE);
                    }
                    // Reads the list's visibility directly.
                    if (listLayout.getVisibility() != View.VISIBLE) {
                        if (chatHeadImage != null) {
                            int alpha = AppConstants.getAlpha(prefs);
                            int finalAlpha = (int) (alpha * (PrefKeys.MAX_ALPHA / 100.00));
                            chatHeadImage.setImageAlpha(finalAlpha);
                        }
                    }
                }
            });

            popupContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (popupContent != null) {
                            // A tap on the popup body counts currentNotification as read. It
                            // lowers the count by one, marks or deletes the row, posts the event
                            // and refreshes the badge, which may stop the service. If the
                            // notification has a content intent, the list is closed and the intent
                            // is sent.
                            popupContent.setVisibility(View.GONE);
                            // The count is lowered once per tap on the visible popup content.
                            notificationCount--;

                            // Same read-or-delete choice as the list paths.
                            if (!prefs.getBoolean(PrefKeys.DELETE_ON_READ)) {
                                notificationDb.markRead(currentNotification);
                            } else {
                                notificationDb.update(currentNotification, true);
                            }
                            NotificationEvents.KeyReceivedEvent event = new NotificationEvents.KeyReceivedEvent(currentNotification);
                            EventBus.getDefault().post(event);

                            notificationDb.getAll();
                            PrefsManager.getInstance(ChatHeadService.this).putInt("NOTIFICATION_COUNT", notificationCount);
                            /** Update notification count after deletion */
                            updateCountBadge(true);
                        }

                        // A cancelled PendingIntent is only logged.
                        if (currentNotification.contentIntent != null) {

                            if (listLayout != null && listShown) {
                                listLayout.setVisibility(View.GONE);
                                hideList();
                            }
                            PendingIntent contentIntent = currentNotification.contentIntent;
                            contentIntent.send();

                        }

                    } catch (final PendingIntent.CanceledException e) {
                        e.printStackTrace();

                    }
                }
            });


            //Set window manager layout params
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);


            // Bottom-left gravity means showMessage's y is measured up from the bottom edge and
            // its x in from the left.
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.windowAnimations = android.R.style.Animation_Translucent;
            // The popup window is added hidden; showMessage makes it visible.
            popupView.setVisibility(View.GONE);
            windowManager.addView(popupView, params);

            // Hides the list when a system key is pressed or system dialogs are closed
            LinearLayout keyListener = new LinearLayout(getApplicationContext()) {

                @Override
                @Keep
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Back, Home, volume and camera keys close an open list. The event is always
                    // passed on to the default dispatch, so keys are never consumed here.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || event.getKeyCode() == KeyEvent.KEYCODE_HOME
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                        Log.i("chatheadservice", "tester321");
                        if (listLayout != null && listShown) {
                            listLayout.setVisibility(View.GONE);
                            hideList();
                        }
                    }


                    // Passing the event on keeps normal key handling for the window.
                    return super.dispatchKeyEvent(event);
                }

                @Override
                @Keep
                public void onCloseSystemDialogs(String reason) {
                    if (listLayout != null && listShown) {
                        listLayout.setVisibility(View.GONE);
                        hideList();
                    }
                }
            };
            // The container must be focusable, and hold focus, to receive key events at all.
            keyListener.setFocusable(true);
            keyListener.setFocusableInTouchMode(true);
            keyListener.requestFocus();


            if (listType == 0) {
                // inflate with a root attaches the layout to that root and returns the root
                // itself. So listLayout is this key-listening container, which lets the key
                // handling above apply to the list window.
                listLayout = (LinearLayout) inflater.inflate(R.layout.default_messages_list, keyListener);
            } else if (listType == 1) {
                listLayout = (LinearLayout) inflater.inflate(R.layout.tinder_messages_list, keyListener);
            }
            // Both heights are read once here; onConfigurationChanged reuses them on rotation.
            portraitHeight = prefs.getInt(AppConstants.PORTRAIT_HEIGHT);
            landscapeHeight = prefs.getInt(AppConstants.LANDSCAPE_HEIGHT);
            // Picks the stored height for the current orientation and uses 70 percent of it. With
            // a landscape height of 600, listHeight is 420.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                listHeight = portraitHeight * 70 / 100;
            } else {
                listHeight = landscapeHeight * 70 / 100;
            }


            final LayoutParams listLayoutParams;

            // These first parameters omit FLAG_NOT_TOUCH_MODAL. The head-tap path and
            // onConfigurationChanged replace them with parameters that include it.
            if (prefs.getBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN)) {
                listLayoutParams = new LayoutParams(

                    LayoutParams.MATCH_PARENT, listHeight,
                    LayoutParams.TYPE_SYSTEM_ERROR,
                    LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | LayoutParams.FLAG_LAYOUT_NO_LIMITS,

                    PixelFormat.TRANSLUCENT);
            } else {
                listLayoutParams = new LayoutParams(

                    LayoutParams.MATCH_PARENT, listHeight,
                    LayoutParams.TYPE_PHONE,
                    LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS,

                    PixelFormat.TRANSLUCENT);
            }


            listLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
            listLayoutParams.gravity = Gravity.BOTTOM;
            // The list window is added hidden and shown only through the head's click listener.
            listLayout.setVisibility(View.GONE);

            // From here on, removeView and updateViewLayout calls on listLayout are valid.
            windowManager.addView(listLayout, listLayoutParams);
        }
    }

    /**
     * Runs on the main thread for each NotificationKeyEvent from EventBus. It applies the same
     * read-or-delete rule as the list, then reloads the list and refreshes the badge, which may
     * stop the service when the count reaches zero. The adapter is not notified here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(NotificationEvents.NotificationKeyEvent event) {
        Log.i("key received from NLService", event.notification.toString());
        NotificationInfo notification = event.notification;

        /** Mark or delete the notification depending on settings */
        if (!prefs.getBoolean(PrefKeys.DELETE_ON_READ)) {
            notificationDb.markRead(notification);
        } else {
            notificationDb.update(notification, true);
        }

        // The list object is refilled in place, so adapters holding this same list see the new
        // contents on their next redraw.
        notifications.clear();
        notifications.addAll(notificationDb.getAll());
        updateCountBadge(true);
    }


}
