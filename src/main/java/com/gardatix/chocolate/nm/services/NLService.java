/*
 * Listens to posted and removed status-bar notifications and forwards each eligible one to
 * ChatHeadService as an Intent holding its text extras. When the keep-on-bar setting is off, it
 * then cancels the notification from the bar. While the screen is off, that cancel is put off by
 * adding the notification to the static queue, which dismissQueuedNotifications empties when the
 * listener connects or the user-present receiver calls back onUserPresent. Package maps from
 * NotificationDatabase decide whether a notification is skipped, cancelled without forwarding, or
 * forwarded. EventBus events ask it to cancel one notification or all of them, and a clipboard
 * listener managed by watchClipboard sends copied text to CopyHeadService.
 */
package com.gardatix.chocolate.nm.services;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Keep;
import android.util.Log;

import com.gardatix.chocolate.nm.UserPresentBroadcastReceiver;
import com.gardatix.chocolate.nm.db.NotificationDatabase;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.NotificationEvents;
import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NLService extends NotificationListenerService implements UserPresentBroadcastReceiver.UserPresentListener {
    /**
     * Notifications whose cancel was put off because the screen was off. onNotificationPosted adds
     * to it and dismissQueuedNotifications cancels and clears it. Being static, it is shared by
     * every instance in the process.
     */
    public static List<StatusBarNotification> notifications = new ArrayList<>();
    /**
     * Insertion-ordered, so the first key is always the oldest entry, which onNotificationPosted
     * drops once the size passes 30. Only notifications carrying wearable extensions are stored
     * here.
     */
    public static Map<String, StatusBarNotification> recentNotifications = new LinkedHashMap<>();
    private PrefsManager preferences;
    /**
     * Supplies the disabled and blocked package maps consulted for each posted notification.
     */
    private NotificationDatabase packageFilter;
    private String tag = getClass().getSimpleName();
    private UserPresentBroadcastReceiver userPresentReceiver;
    /**
     * The one clipboard listener currently registered, or null; watchClipboard uses null to decide
     * whether to add one.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    // Cancels the notifications that were queued while the screen was off.
    private synchronized void dismissQueuedNotifications() {
        // Stays false if reading the preference throws, so the flush then goes ahead as if not
        // paused.
        boolean paused = false;
        try {
            paused = preferences.getBoolean(AppConstants.PAUSED);
            // Because the method is synchronized, any other call waits behind this one-second
            // sleep before reading the screen state.
            int SLEEP_INTERVAL = 1000;
            Thread.sleep(SLEEP_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        // isScreenOn is used before KITKAT_WATCH and isInteractive from KITKAT_WATCH on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = powerManager.isScreenOn();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = powerManager.isInteractive();
        else
            isScreenOn = true;

        // With the screen off nothing is cancelled and the queue is kept for a later call.
        if (isScreenOn) {
            // When paused or keeping notifications on the bar, the queue is neither cancelled nor
            // cleared, because the clear sits inside this block.
            if (!paused && !preferences.getBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR)) {
                try {
                    // Before Lollipop a notification is cancelled by package, tag and id; from
                    // Lollipop by its key.
                    for (StatusBarNotification notification : notifications)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            cancelNotification(notification.getPackageName(),
                                    notification.getTag(),
                                    notification.getId());
                        } else {
                            cancelNotification(notification.getKey());
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even if a cancel throws partway through, so any entries left after the
                    // failing one are dropped without being cancelled.
                    notifications.clear();
                }
            }
        }
    }

    private void watchClipboard() {
        try {
            // Read once per call; the listener also re-reads the setting on every clip change.
            final boolean clipboardEnabled = preferences.getBoolean(PrefKeys.CLIPBOARD_ENABLED);

            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // One listener is kept, so a start after another adds none and turning the setting
            // off removes the one that was added.
            if (clipboardEnabled && clipListener == null)
                clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        if (preferences.getBoolean(PrefKeys.CLIPBOARD_ENABLED)) {
                            String clipString = "";
                            try {
                                // Takes the text of the first clip item. A null clip or a non-text
                                // item throws here, leaving clipString as "", so an empty ticker
                                // is still sent.
                                clipString = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            Intent serviceIntent = new Intent(getApplicationContext(),
                                    CopyHeadService.class);
                            serviceIntent.putExtra(AppConstants.EXTRA_IS_HEAD, false);
                            serviceIntent.putExtra("ticker_text", clipString.trim());
                            serviceIntent.putExtra("notification_id", -1);
                            serviceIntent.putExtra("notification_title", "Clipboard");
                            serviceIntent.putExtra("package_name", getApplicationContext().getPackageName());
                            // Replaces the -1 put above under the same key, so the service
                            // receives CLIPBOARD_NOTIFICATION_ID.
                            serviceIntent.putExtra("notification_id", PrefKeys.CLIPBOARD_NOTIFICATION_ID);
                            // Post time is the moment of the clip change, in epoch milliseconds.
                            serviceIntent.putExtra("post_time", Calendar.getInstance().getTimeInMillis());
                            startService(serviceIntent);
                        }
                    }
                });
            else if (!clipboardEnabled) {
                clipboardManager.removePrimaryClipChangedListener(clipListener);
                clipListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserPresent() {
        Log.i(tag, "onUserPresent");
        // Called from the receiver registered in onCreate; flushes what was queued while the
        // screen was off.
        dismissQueuedNotifications();
    }

    @Override
    public IBinder onBind(Intent intent) {

        try {
            // Gets the preferences if they are not set yet, then records under
            // HAS_NOTIFICATION_ACCESS that the system has bound this listener; onUnbind sets it
            // back to false.
            if (preferences == null)
                preferences = PrefsManager.getInstance(this);
            preferences.putBoolean("HAS_NOTIFICATION_ACCESS", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PrefsManager.getInstance(this);
        packageFilter = new NotificationDatabase(this);

        // Registration lets the two onMessage subscribers receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        watchClipboard();

        userPresentReceiver = new UserPresentBroadcastReceiver();
        // Screen on, screen off and user present are all delivered to the one receiver.
        IntentFilter screenFilters = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilters.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilters.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, screenFilters);
        // The receiver calls back onUserPresent on user-present events, which flushes the queue.
        userPresentReceiver.userPresentListener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
        try {
            // onUnbind may already have unregistered this receiver; a second unregisterReceiver
            // then throws, which the catch absorbs.
            if (userPresentReceiver != null)
                unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onListenerConnected() {
        Log.i(tag, "onListenerConnected");
        // Flushes anything queued before the listener was (re)connected.
        dismissQueuedNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(NotificationEvents.KeyReceivedEvent event) {
        // The event carries tag and id for the pre-Lollipop cancel, or the key from Lollipop on,
        // as filled in by the sender.
        NotificationInfo info = event.notificationInfo;
        Log.i("key received from chat head service", info.packageName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            cancelNotification(info.packageName, info.tag, info.id);
        else
            cancelNotification(info.key);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(NotificationEvents.ClearAllEvent event) {
        // Cancels every clearable notification this listener can see.
        cancelAllNotifications();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        boolean showWhen;
        Log.i(tag, "**********  onNotificationPosted");
        Log.i("sbn(to String): ", sbn.toString());

        // While paused, nothing is forwarded, cancelled, queued or played.
        if (preferences.getBoolean(AppConstants.PAUSED))
            return;
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.putExtra(AppConstants.EXTRA_IS_HEAD, false);
        // Only clearable, non-ongoing notifications go further; others are ignored.
        if (sbn.isClearable() && !sbn.isOngoing()) {
            // Notifications from other apps whose "android.showWhen" extra is false are dropped;
            // this app's own notifications pass regardless.
            showWhen = extras.getBoolean("android.showWhen");
            try {
                if (!getApplicationContext().getPackageName().equals(sbn.getPackageName())
                        && !showWhen) {
                    Log.i("NLService", "showWhen is false, so returning");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set to 1 only when a non-empty ticker text is added to the intent.
            int tickerTextExists = 0;
            Map<String, Integer> disabledPackages = packageFilter.getDisabledApps();
            final Map<String, Integer> blockedPackages = packageFilter.getBlockedApps();
            // Blocked packages are skipped entirely. Disabled packages are cancelled without
            // being forwarded to the chat head service.
            if (!blockedPackages.containsKey(sbn.getPackageName())) {
                if (disabledPackages.containsKey(sbn.getPackageName())) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                    else
                        cancelNotification(sbn.getKey());
                } else {
                    if (sbn.getNotification().tickerText != null) {
                        // String.valueOf turns the CharSequence into a String so the emptiness
                        // check can run.
                        if (!AppConstants.isEmpty(String.valueOf(sbn.getNotification().tickerText))) {
                            intent.putExtra("ticker_text", sbn.getNotification().tickerText);
                            tickerTextExists = 1;
                        }
                    }

                    // Pre-Lollipop notifications have no key, so tag and id are sent and a key is
                    // made from the clock; the int cast keeps only the low 32 bits of the
                    // milliseconds, so it can be negative.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        intent.putExtra("notification_tag", sbn.getTag());
                        intent.putExtra("notification_id", sbn.getId());
                        intent.putExtra("notification_key", "" + (int) System.currentTimeMillis());
                    } else
                        intent.putExtra("notification_key", sbn.getKey());

                    // The extras keys are the platform Notification.EXTRA_* names; each field is
                    // sent only when present and non-empty.
                    if (extras != null) {
                        if (!AppConstants.isEmpty(extras.get("android.title")))
                            intent.putExtra("notification_title", extras.get("android.title").toString());
                        if (!AppConstants.isEmpty(extras.get("android.title.big")))
                            intent.putExtra("notification_title_big", extras.get("android.title.big").toString());
                        if (!AppConstants.isEmpty(extras.get("android.textLines"))) {
                            String linesString = "";
                            // Each line is followed by a newline, so ["a", "b"] becomes "a\nb\n".
                            for (int i = 0; i < extras.getCharSequenceArray("android.textLines").length; i++) {
                                linesString = linesString + ((extras.getCharSequenceArray("android.textLines")[i].toString())) + "\n";
                            }
                            intent.putExtra("POSTS_COLUMN_EXTRA_LINESsd", linesString);
                        }
                        if (!AppConstants.isEmpty(extras.get("android.text")))
                            intent.putExtra("notification_text", extras.get("android.text").toString());
                        if (!AppConstants.isEmpty(extras.get("android.subText"))) {
                            intent.putExtra("notification_subText", extras.get("android.subText").toString());
                        }
                        if (!AppConstants.isEmpty(extras.get("android.infoText"))) {
                            intent.putExtra("notification_infoText", extras.get("android.infoText").toString());
                        }
                        if (!AppConstants.isEmpty(extras.get("android.summaryText"))) {
                            intent.putExtra("notification_summaryText", extras.get("android.summaryText").toString());
                        }
                        if (!AppConstants.isEmpty(extras.get("android.bigText")))
                            intent.putExtra("notification_bigText", extras.get("android.bigText").toString());
                        if (!AppConstants.isEmpty(extras.get("android.people"))) {
                            String peopleString = "";
                            // Each person is followed by ":separator:", so ["x", "y"] becomes
                            // "x:separator:y:separator:".
                            for (int i = 0; i < extras.getCharSequenceArray("android.people").length; i++) {
                                peopleString = peopleString + ((extras.getCharSequenceArray("android.people")[i].toString())) + ":separator:";
                            }
                            intent.putExtra("extra_people_ssd", peopleString);
                        }

                        intent.putExtra("notification_tag", sbn.getTag());
                        intent.putExtra("package_name", sbn.getPackageName());
                        // Post time is the notification's own, in epoch milliseconds.
                        intent.putExtra("post_time", sbn.getPostTime());
                        // The notification's content PendingIntent.
                        intent.putExtra("content_intent", sbn.getNotification().contentIntent);
                    }
                    // Read once and used both for the sound decision and for the cancel below.
                    boolean keepOnNotificationBar = preferences.getBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR);
                    try {
                        // true while a Do Not Disturb filter is active; the sound is then not played
                        boolean dndActive = false;
                        // The interruption filter exists only from M on; below it dndActive stays
                        // false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // ALARMS, NONE and PRIORITY count as Do Not Disturb; ALL, or any other
                            // value, leaves dndActive false.
                            if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS)
                                dndActive = true;
                            else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE)
                                dndActive = true;
                            else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY)
                                dndActive = true;
                            else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL)
                                dndActive = false;
                        }
                        // The original sound is played here only when the notification is not kept on
                        // the bar, because it may be cancelled right away below and its own sound
                        // lost.
                        if (!dndActive && !keepOnNotificationBar) {
                            // The sound Uri comes from the notification itself; getRingtone may
                            // return null when it cannot be resolved.
                            final Uri sound = sbn.getNotification().sound;

                            if (sound != null) {
                                Ringtone ringtone = RingtoneManager.getRingtone(this, sound);
                                if (ringtone != null)
                                    ringtone.play();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (tickerTextExists >= 0) {
                        intent.putExtra("DONT_COUNT", false);
                        // Hands the collected extras to ChatHeadService.
                        startService(intent);

                        // Only notifications with wearable extensions are remembered in
                        // recentNotifications.
                        if (extras.get("android.wearable.EXTENSIONS") != null) {
                            // With 31 entries the oldest is removed, leaving 30, and the put
                            // brings it back to 31, so the map holds at most 31. Re-putting an
                            // existing key replaces the value without changing its place in the
                            // order.
                            if (recentNotifications.size() > 30)
                                recentNotifications.remove(recentNotifications.keySet().iterator().next());
                            // The legacy key joins package, id and tag as text, so package "p", id
                            // 5 and a null tag give "p5null".
                            if (AppConstants.usesLegacyApi())
                                recentNotifications.put(sbn.getPackageName() + sbn.getId() + sbn.getTag(), sbn);
                            else
                                recentNotifications.put(sbn.getKey(), sbn);
                        }
                        // When notifications stay on the bar, they are neither cancelled nor
                        // queued.
                        if (!keepOnNotificationBar) {
                            PowerManager powerManager = (PowerManager)
                                    getApplicationContext().getSystemService(Context.POWER_SERVICE);

                            boolean isScreenOn;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
                                isScreenOn = powerManager.isScreenOn();
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                                isScreenOn = powerManager.isInteractive();
                            else
                                isScreenOn = true;
                            // Screen on: cancel at once. Screen off: queue it, to be cancelled by
                            // dismissQueuedNotifications once the user is present.
                            if (isScreenOn) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                                    cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                                else
                                    cancelNotification(sbn.getKey());
                            } else
                                notifications.add(sbn);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        Log.i(tag, "********** onNOtificationRemoved " + sbn.toString());
        Log.i(tag, "ID :" + sbn.getId() + "t" + sbn.getNotification().tickerText + "t" + sbn.getPackageName());
        // Removals are reported only when notifications are kept on the bar, since otherwise this
        // service cancels them itself.
        if (preferences.getBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR)) {
            if (!AppConstants.usesLegacyApi())
                super.onNotificationRemoved(sbn);
            NotificationInfo notificationInfo = new NotificationInfo();
            // Legacy identification uses tag and id, otherwise the key, in step with how the
            // notification was forwarded.
            if (AppConstants.usesLegacyApi()) {
                notificationInfo.tag = sbn.getTag();
                notificationInfo.id = sbn.getId();
            } else
                notificationInfo.key = sbn.getKey();
            notificationInfo.packageName = sbn.getPackageName();

            NotificationEvents.NotificationKeyEvent event = new NotificationEvents.NotificationKeyEvent(notificationInfo);
            // Subscribers elsewhere receive the key of the removed notification through this
            // event.
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-applies the clipboard setting, so a start after a toggle adds or removes
        // the listener; START_STICKY asks the system to recreate the service after it is killed.
        watchClipboard();
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            if (preferences == null)
                preferences = PrefsManager.getInstance(this);
            // Clears the access flag set in onBind.
            preferences.putBoolean("HAS_NOTIFICATION_ACCESS", false);

            // Stops the screen and user-present callbacks, so nothing queued is flushed after
            // unbinding.
            if (userPresentReceiver != null)
                unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }
}
