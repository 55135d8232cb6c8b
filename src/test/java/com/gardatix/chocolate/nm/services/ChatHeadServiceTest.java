package com.gardatix.chocolate.nm.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.libs.a.BubbleLayout;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    static Intent note(Context context, String key, String title) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putExtra("notification_key", key);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_text", "Text of " + title);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("post_time", System.currentTimeMillis());
        intent.putExtra("HEAD_POS_Y", PendingIntent.getActivity(context, 0, new Intent("open." + key),
                PendingIntent.FLAG_IMMUTABLE));
        return intent;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static View window(Context context, int id) {
        for (View v : windows(context)) if (v.findViewById(id) != null) return v;
        return null;
    }

    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void showsNotificationListAndTrash() {
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, note(app, "k1", "Hello")).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        idle(400);
        assertEquals(1, service.notificationDb.getAll().size());
        assertEquals("1", ((TextView) ((BubbleLayout) window(app, R.id.chathead_img)).findViewById(R.id.notification_count)).getText().toString());
        View popup = window(app, R.id.txt_linearlayout);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Hello", ((TextView) popup.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Text of Hello", ((TextView) popup.findViewById(R.id.sumary)).getText().toString());
        assertEquals("Chocolate", ((TextView) popup.findViewById(R.id.app_name)).getText().toString());
        idle(3100);
        assertEquals("hidden after the 3 s default", View.GONE, popup.getVisibility());

        popup.findViewById(R.id.txt_linearlayout).performClick();
        assertEquals("open.k1", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, service.notificationDb.getAll().get(0).unread);
        assertEquals(0, ChatHeadService.notificationCount);

        controller.withIntent(note(app, "k2", "Second")).startCommand(0, 2);
        controller.withIntent(note(app, "k3", "Third")).startCommand(0, 3);
        assertEquals(2, ChatHeadService.notificationCount);
        BubbleLayout bubble = ((BubbleLayout) window(app, R.id.chathead_img));
        touch(bubble, 10, 10, 10, 10);
        assertEquals(View.VISIBLE, service.listLayout.getVisibility());
        assertEquals("70% of the stored screen height", app.getResources().getDisplayMetrics().heightPixels * 70 / 100,
                service.listLayout.getLayoutParams().height);
        RecyclerView list = (RecyclerView) service.listLayout.findViewById(R.id.notifications_list_view);
        assertEquals(3, rows(list).getChildCount());
        touch(rows(list).getChildAt(0), 300, 5, 20, 5);
        assertEquals("swipe to the start deletes", 2, service.notificationDb.getAll().size());
        assertEquals(1, ChatHeadService.notificationCount);
        service.listLayout.findViewById(R.id.mark_all_read).performClick();
        assertEquals(0, ChatHeadService.notificationCount);
        rows(list).getChildAt(0).performClick();
        assertEquals("open.k2", shadowOf(app).getNextStartedActivity().getAction());
        service.listLayout.findViewById(R.id.mute).performClick();
        assertTrue(prefs.getBoolean("MUTE"));
        service.listLayout.findViewById(R.id.delete_all).performClick();
        assertEquals(0, service.notificationDb.getAll().size());

        int height = app.getResources().getDisplayMetrics().heightPixels;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        touch(bubble, 10, 10, 200, 300, 200, 300);
        assertEquals("snapped left", 0, bubble.windowParams.x);
        assertEquals(bubble.windowParams.y, prefs.getInt("HEAD_POS_Y"));
        touch(bubble, 10, 10, width / 2f, height - 5, width / 2f, height - 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    private static ViewGroup rows(RecyclerView list) {
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }
}
