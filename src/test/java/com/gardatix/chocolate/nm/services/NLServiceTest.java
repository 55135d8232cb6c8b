/*
 * Tests NLService, the notification listener. post builds a StatusBarNotification, registers it as
 * active in the shadow listener and delivers it. The test can then see both the intent forwarded
 * to ChatHeadService and whether the service cancelled the notification. EventBus events carry
 * clear requests into the service and removal notices out of it. The test object subscribes itself
 * only when it needs to catch one. The filters for blocked and disabled packages, screen state and
 * the paused flag are checked by counting started services and active notifications.
 */
package com.gardatix.chocolate.nm.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.gardatix.chocolate.nm.db.NotificationDatabase;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.NotificationEvents;
import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);
    /**
     * Collects the events received while this test instance is registered on the default EventBus.
     */
    private final List<Object> events = new ArrayList<>();
    private ServiceController<NLService> controller;

    @Subscribe
    public void onEvent(NotificationEvents.NotificationKeyEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // Destroys the service and unregisters this object, so neither is left behind for the next
        // test.
        if (controller != null) controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    private NLService start() {
        controller = Robolectric.buildService(NLService.class).create();
        return controller.get();
    }

    /**
     * Each id gives its own request code and an action of "open" plus the id, so content intents
     * differ. The notification is added as active before delivery, so a cancel shows up as a drop
     * in active().
     */
    private StatusBarNotification post(NLService service, String pkg, int id) {
        PendingIntent pi = PendingIntent.getActivity(app, id, new Intent("open" + id), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "c").setContentTitle("Title " + id).setContentText("Text")
                .setShowWhen(true).setContentIntent(pi).build();
        // textLines and people are filled so that the joined strings forwarded to the head can be
        // checked.
        n.extras.putCharSequenceArray("android.textLines", new CharSequence[]{"a", "b"});
        n.extras.putCharSequenceArray("android.people", new CharSequence[]{"Ann", "Bo"});
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private int active(NLService service) {
        return service.getActiveNotifications().length;
    }

    private void screen(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    @Test
    public void forwardsToTheHeadAndClearsOnRequest() {
        screen(true);
        prefs.putBoolean(PrefKeys.CLIPBOARD_ENABLED, true);
        NLService service = start();
        // Two start commands before the first post; the check at the end expects them to start
        // nothing further.
        controller.startCommand(0, 1).startCommand(0, 2);
        StatusBarNotification sbn = post(service, "com.chat", 1);

        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("Title 1", forwarded.getStringExtra("notification_title"));
        assertEquals("Text", forwarded.getStringExtra("notification_text"));
        // Each text line is followed by a newline, so a and b give a, newline, b, newline. People
        // are joined the same way, with the :separator: token after each name.
        assertEquals("a\nb\n", forwarded.getStringExtra("POSTS_COLUMN_EXTRA_LINESsd"));
        assertEquals("Ann:separator:Bo:separator:", forwarded.getStringExtra("extra_people_ssd"));
        assertEquals(sbn.getNotification().contentIntent, forwarded.getParcelableExtra("content_intent"));
        assertEquals(sbn.getKey(), forwarded.getStringExtra("notification_key"));
        // With KEY_KEEP_ON_NOTIFICATION_BAR unset and the screen on, the service cancels the
        // notification after forwarding it.
        assertEquals("keep-on-bar off, screen on: cancelled", 0, active(service));

        prefs.putBoolean(PrefKeys.KEY_KEEP_ON_NOTIFICATION_BAR, true);
        // Registered only now, so the events list holds just the removal event.
        EventBus.getDefault().register(this);
        service.onNotificationRemoved(sbn);
        assertEquals(sbn.getKey(), ((NotificationEvents.NotificationKeyEvent) events.get(0)).notification.key);

        StatusBarNotification second = post(service, "com.chat", 2);
        post(service, "com.chat", 3);
        assertEquals("keep-on-bar on: left in the shade", 2, active(service));
        NotificationInfo info = new NotificationInfo();
        info.key = second.getKey();
        // KeyReceivedEvent cancels only the notification with that key; ClearAllEvent then cancels
        // the rest.
        EventBus.getDefault().post(new NotificationEvents.KeyReceivedEvent(info));
        assertEquals(1, active(service));
        EventBus.getDefault().post(new NotificationEvents.ClearAllEvent());
        assertEquals(0, active(service));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // CLIPBOARD_ENABLED was set before start, so new clipboard text goes to CopyHeadService
        // trimmed, and " copied " arrives as "copied".
        clipboard.setPrimaryClip(ClipData.newPlainText("t", " copied "));
        Intent copy = shadowOf(app).getNextStartedService();
        // Skips any other queued service starts until the CopyHeadService intent turns up.
        while (copy != null && !copy.getComponent().getClassName().equals(CopyHeadService.class.getName()))
            copy = shadowOf(app).getNextStartedService();
        assertEquals("copied", copy.getStringExtra("ticker_text"));
        assertNull("one listener after three starts", shadowOf(app).getNextStartedService());
    }

    @Test
    public void filtersByBlockDisablePauseAndScreen() throws Exception {
        // The block and disable lists are written before the service starts.
        NotificationDatabase db = new NotificationDatabase(app);
        db.blockApp("com.blocked");
        db.disableApp("com.disabled");
        db.close();
        NLService service = start();

        // A blocked package is neither forwarded nor cancelled. A disabled package is not
        // forwarded, but it is cancelled.
        post(service, "com.blocked", 1);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("blocked: left alone", 1, active(service));

        post(service, "com.disabled", 2);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("disabled: cancelled", 1, active(service));

        // With the screen off, a notification is forwarded but kept in the shade, raising active
        // from 1 to 2.
        screen(false);
        post(service, "com.chat", 3);
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals("screen off: queued", 2, active(service));
        screen(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The ACTION_USER_PRESENT broadcast is delivered on the main looper, so the looper must
        // idle before counting. The queued notification is then dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user present: queue dismissed", 1, active(service));

        // PAUSED stops forwarding and leaves the notification active, taking the count from 1 to
        // 2.
        prefs.putBoolean(AppConstants.PAUSED, true);
        post(service, "com.chat", 4);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, active(service));
    }
}
