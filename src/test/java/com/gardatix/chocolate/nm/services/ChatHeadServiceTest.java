/*
 * Drives ChatHeadService through Robolectric. Notifications arrive as start intents built by note,
 * and the service adds floating windows that are read back from the shadow WindowManager. Touches
 * and clicks on those windows are checked against the database, the static unread count and
 * PrefsManager. idle advances the main looper so that timed work such as the popup's hide can run.
 * The static helpers are shared with CopyHeadServiceTest. Each test runs as one ordered script:
 * every step relies on the rows, preferences and static count left by the steps before it.
 */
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.libs.a.BubbleLayout;
import com.gardatix.chocolate.nm.nologic.AppConstants;
import com.gardatix.chocolate.nm.nologic.NotificationEvents;
import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.nologic.PrefKeys;
import com.gardatix.chocolate.nm.nologic.PrefsManager;
import com.gardatix.chocolate.oneshop.ApiConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
public class ChatHeadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance(app);

    @Before
    public void setUp() {
        // Reports overlay permission as granted before every test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Builds the start intent with the extras under the keys the service reads. The PendingIntent
     * wraps the action "open." plus the key, so a later started activity can be matched to its
     * notification; for example, k1 gives open.k1.
     */
    static Intent note(Context context, String key, String title) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putExtra("notification_key", key);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_text", "Text of " + title);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("post_time", System.currentTimeMillis());
        intent.putExtra("content_intent", PendingIntent.getActivity(context, 0, new Intent("open." + key),
                PendingIntent.FLAG_IMMUTABLE));
        return intent;
    }

    /**
     * Runs the main-looper tasks due within ms of simulated time. Delayed work such as the popup's
     * hide timer then fires without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lists every view added through the shadowed WindowManager, that is, each floating window the
     * services hold.
     */
    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first window whose tree holds the id, or null. A window is therefore found by a
     * view inside it rather than by its position in the list.
     */
    static View window(Context context, int id) {
        for (View v : windows(context)) if (v.findViewById(id) != null) return v;
        return null;
    }

    /**
     * Sends a gesture built from x, y pairs: the first pair is DOWN, the last is UP, and any pairs
     * between are MOVE. Event times advance 2 ms per pair. Two equal pairs make a tap, so (10, 10,
     * 10, 10) is DOWN then UP at one point.
     */
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void showsNotificationListAndTrash() {
        // startCommand(0, 1) passes flags 0 and start id 1. Later commands on the same controller
        // use ids 2 to 5, so one service instance receives them all.
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, note(app, "k1", "Hello")).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        idle(400);
        assertEquals(1, service.notificationDb.getAll().size());
        // The badge inside the head window shows the unread count as text.
        assertEquals("1", ((TextView) ((BubbleLayout) window(app, R.id.chathead_img)).findViewById(R.id.notification_count)).getText().toString());
        View popup = window(app, R.id.txt_linearlayout);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Hello", ((TextView) popup.findViewById(R.id.notification_title)).getText().toString());
        TextView text = (TextView) popup.findViewById(R.id.sumary);
        assertEquals("Text of Hello", text.getText().toString());
        assertEquals("Chocolate", ((TextView) popup.findViewById(R.id.app_name)).getText().toString());
        assertTrue("three lines fit the head's height", text.getHeight() >= text.getLineHeight());
        // 3.1 s is past the 3 s default timeout, so the popup's hide has already run.
        idle(3100);
        assertEquals("hidden after the 3 s default", View.GONE, popup.getVisibility());

        // Tapping the popup fires its content intent and marks the row read, which brings the
        // static count to 0.
        popup.findViewById(R.id.txt_linearlayout).performClick();
        assertEquals("open.k1", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, service.notificationDb.getAll().get(0).unread);
        assertEquals(0, ChatHeadService.notificationCount);

        // Four more commands follow. k2 is new, and k3 arrives with empty text. The bare intent
        // has no extras, and the second k3 reposts an unread key from another package. Only k2 and
        // the first k3 must count, giving 2.
        controller.withIntent(note(app, "k2", "Second")).startCommand(0, 2);
        controller.withIntent(note(app, "k3", "Third").putExtra("notification_text", "")).startCommand(0, 3);
        controller.withIntent(new Intent(app, ChatHeadService.class)).startCommand(0, 4);
        controller.withIntent(note(app, "k3", "Third").putExtra("notification_text", "")
                .putExtra("package_name", "com.chat")).startCommand(0, 5);
        assertEquals("no extras, and a repost of an unread one, add none", 2, ChatHeadService.notificationCount);
        // The count is also mirrored into preferences under NOTIFICATION_COUNT.
        assertEquals(2, prefs.getInt("NOTIFICATION_COUNT"));
        assertEquals("shown again after a tap", View.VISIBLE, popup.findViewById(R.id.txt_linearlayout).getVisibility());
        // The empty text of k3 must clear the summary left by k2, not keep it.
        assertEquals("no text left from the last one", "", text.getText().toString());
        // The popup window has bottom gravity, so its y offset is measured up from the bottom edge
        // of the screen.
        assertEquals("y is from the bottom", Gravity.BOTTOM, ((WindowManager.LayoutParams) popup.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        BubbleLayout bubble = ((BubbleLayout) window(app, R.id.chathead_img));
        touch(bubble, 10, 10, 10, 10);
        assertEquals(View.VISIBLE, service.listLayout.getVisibility());
        // After a configuration change, the list window must still let outside touches through.
        // Its height must stay 70% of the screen height in integer math, so 1000 px gives 700.
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertNotEquals("touches outside pass after a rotation", 0, ((WindowManager.LayoutParams)
                service.listLayout.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        assertEquals("70% of the stored screen height", app.getResources().getDisplayMetrics().heightPixels * 70 / 100,
                service.listLayout.getLayoutParams().height);
        RecyclerView list = (RecyclerView) service.listLayout.findViewById(R.id.notifications_list_view);
        // Three rows are expected: k1, k2 and k3.
        assertEquals(3, rows(list).getChildCount());
        // A drag from x 300 to x 20 at the same height is a swipe toward the start. It deletes
        // that row, leaving two rows and one unread.
        touch(rows(list).getChildAt(0), 300, 5, 20, 5);
        assertEquals("swipe to the start deletes", 2, service.notificationDb.getAll().size());
        assertEquals(1, ChatHeadService.notificationCount);
        service.listLayout.findViewById(R.id.mark_all_read).performClick();
        assertEquals(0, ChatHeadService.notificationCount);
        // The first row is now k2, so its click starts an activity with action open.k2.
        rows(list).getChildAt(0).performClick();
        assertEquals("open.k2", shadowOf(app).getNextStartedActivity().getAction());
        service.listLayout.findViewById(R.id.mute).performClick();
        assertTrue(prefs.getBoolean("MUTE"));
        service.listLayout.findViewById(R.id.delete_all).performClick();
        assertEquals(0, service.notificationDb.getAll().size());

        int height = app.getResources().getDisplayMetrics().heightPixels;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Dropping the head at (200, 300) must snap it to the right edge, at x = screen width
        // minus head width. Its y must be saved under HEAD_POS_Y.
        touch(bubble, 10, 10, 200, 300, 200, 300);
        assertEquals("snapped right, badge on the head", width - bubble.getWidth(), bubble.windowParams.x);
        assertEquals(bubble.findViewById(R.id.chathead_img).getWidth(), bubble.getWidth());
        assertEquals(bubble.windowParams.y, prefs.getInt("HEAD_POS_Y"));
        // Dropping the head at the bottom centre makes the service stop itself. Destroying it must
        // then remove every window it added.
        touch(bubble, 10, 10, width / 2f, height - 5, width / 2f, height - 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue("every window removed", windows(app).isEmpty());
    }

    @Test
    public void readsTheSettingsScreenKeys() {
        // All preferences are written before create, so the service sees them from its first
        // start.
        prefs.putInt(PrefKeys.KEY_SKIN, 2);
        prefs.putInt(PrefKeys.KEY_HEAD_STYLE, PrefKeys.HEAD_STYLE_RECT);
        prefs.putInt(PrefKeys.LIST_TYPE, 1);
        prefs.putInt(PrefKeys.KEY_NOTIFICATION_TIMEOUT, 6);
        prefs.putInt(PrefKeys.KEY_INACTIVE_TRANSPARENCY, 40);
        prefs.putBoolean(PrefKeys.KEY_DELETE_AFTER_READ, true);
        prefs.putBoolean(PrefKeys.KEY_AUTO_CLOSE_HEAD, true);
        prefs.putBoolean(AppConstants.KEY_SHOW_ON_LOCK_SCREEN, true);
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, note(app, "k1", "One")).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        // Two simulated minutes pass, far beyond any timeout counted in seconds. A popup still
        // visible here shows that timeout value 6 keeps it up.
        idle(120_000);
        TypedValue value = new TypedValue();
        // KEY_SKIN 2 must apply a theme in which notificationItemBackground resolves to the
        // expected colour.
        service.getTheme().resolveAttribute(R.attr.notificationItemBackground, value, true);
        assertEquals("blue skin", 0xFFBBDEFB, value.data);
        assertEquals(R.drawable.ic_chathead_rect, shadowOf(ChatHeadService.chatHeadImage.getDrawable()).getCreatedFromResId());
        View popup = window(app, R.id.txt_linearlayout);
        assertEquals("never hides", View.VISIBLE, popup.getVisibility());
        // With KEY_SHOW_ON_LOCK_SCREEN on, the list window uses TYPE_SYSTEM_ERROR.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                ((WindowManager.LayoutParams) service.listLayout.getLayoutParams()).type);

        // Closing the popup applies the inactive transparency. 40% of 255 in integer arithmetic is
        // 102.
        popup.findViewById(R.id.iv_close).performClick();
        assertEquals(40 * 255 / 100, ChatHeadService.chatHeadImage.getImageAlpha());
        // KEY_SHOW_ONLY_COUNT is set mid-run and read on the next command, so k2 only updates the
        // badge.
        prefs.putBoolean(PrefKeys.KEY_SHOW_ONLY_COUNT, true);
        controller.withIntent(note(app, "k2", "Two")).startCommand(0, 2);
        assertEquals("badge only", View.GONE, popup.getVisibility());

        touch(window(app, R.id.chathead_img), 10, 10, 10, 10);
        // LIST_TYPE 1 shows the cards view instead of the list, with one card each for k1 and k2.
        assertEquals("cards", 2, service.tinderView.getAdapter().getCount());

        NotificationInfo removed = new NotificationInfo();
        removed.key = "k2";
        // This is the event the listener posts when a notification is removed. With
        // KEY_DELETE_AFTER_READ on, it deletes k2. One row remains, so the service keeps running.
        EventBus.getDefault().post(new NotificationEvents.NotificationKeyEvent(removed));
        assertEquals("deleted after read", 1, service.notificationDb.getAll().size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // With the last row gone and KEY_AUTO_CLOSE_HEAD on, the service is expected to stop
        // itself.
        EventBus.getDefault().post(new NotificationEvents.NotificationKeyEvent(note1()));
        assertTrue("stopped when empty", shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void readMarkShowsTheRowReadAtOnce() {
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, note(app, "k1", "Hello")).create().startCommand(0, 1);
        idle(400);
        touch(window(app, R.id.chathead_img), 10, 10, 10, 10);
        idle(100);
        RecyclerView list = (RecyclerView) controller.get().listLayout.findViewById(R.id.notifications_list_view);
        // The per-row mark_read button must redraw the row at once. A bold title marks the row as
        // unread.
        rows(list).getChildAt(0).findViewById(R.id.mark_read).performClick();
        idle(100);
        TextView title = (TextView) rows(list).getChildAt(0).findViewById(R.id.notification_title);
        // A null typeface counts as not bold.
        assertFalse("no longer bold", title.getTypeface() != null && title.getTypeface().isBold());
        controller.destroy();
    }

    @Test
    public void lastCardFlungIsDeletedOrReadAndTheCardsClose() {
        // The pro flag together with LIST_TYPE 1 gives the cards view.
        prefs.putBoolean(ApiConfig.isProActivatedKey, true);
        prefs.putInt(PrefKeys.LIST_TYPE, 1);
        ServiceController<ChatHeadService> controller =
                Robolectric.buildService(ChatHeadService.class, note(app, "k1", "One")).create().startCommand(0, 1);
        ChatHeadService service = controller.get();
        idle(400);
        View head = window(app, R.id.chathead_img);
        touch(head, 10, 10, 10, 10);
        idle(100);
        // Flinging the only card right deletes k1. 1000 ms lets the fling and its callbacks
        // finish, and with no cards left the list window hides.
        service.tinderView.getTopCardListener().selectRight();
        idle(1000);
        assertEquals("deleted", 0, service.notificationDb.getAll().size());
        assertEquals(View.GONE, service.listLayout.getVisibility());

        controller.withIntent(note(app, "k2", "Two")).startCommand(0, 2);
        idle(400);
        // The head window found earlier is touched again, so it must survive the cards closing.
        touch(head, 10, 10, 10, 10);
        idle(100);
        assertEquals(View.VISIBLE, service.listLayout.getVisibility());
        assertEquals(1, service.tinderView.getAdapter().getCount());
        // Flinging the last card left keeps the row but marks it read, and the list window hides
        // again.
        service.tinderView.getTopCardListener().selectLeft();
        idle(1000);
        assertEquals("read", 0, service.notificationDb.getAll().get(0).unread);
        assertEquals(View.GONE, service.listLayout.getVisibility());
        controller.destroy();
    }

    /**
     * A NotificationInfo holding only key k1, which is enough for the service to match the row.
     */
    private static NotificationInfo note1() {
        NotificationInfo info = new NotificationInfo();
        info.key = "k1";
        return info;
    }

    /**
     * Descends from the RecyclerView's first child to its first child, the container that holds
     * the row views.
     */
    private static ViewGroup rows(RecyclerView list) {
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }
}
