/*
 * Starts CopyHeadService with copied text and checks its floating head. It covers the text shown,
 * edge snapping after a drag, and the position saved under COPY_HEAD_POS_X and COPY_HEAD_POS_Y. It
 * also covers removal by a long drag to the bottom centre or by the close button. Last, a
 * restarted service must reopen at the saved spot. The window and gesture helpers come from
 * ChatHeadServiceTest.
 */
package com.gardatix.chocolate.nm.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.nm.nologic.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CopyHeadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsCopiedTextDragsAndCloses() {
        Intent intent = new Intent(app, CopyHeadService.class).putExtra("ticker_text", "copied words")
                .putExtra("notification_title", "Clipboard");
        ServiceController<CopyHeadService> controller = Robolectric.buildService(CopyHeadService.class, intent).create().startCommand(0, 1);
        CopyHeadService service = controller.get();
        ChatHeadServiceTest.idle(400);
        View head = ChatHeadServiceTest.window(app, R.id.tv_copied_text);
        assertEquals("copied words", ((TextView) head.findViewById(R.id.tv_copied_text)).getText().toString());

        // The drag ends at (105, 105), left of the screen's middle, so the head snaps to x 0.
        ChatHeadServiceTest.touch(head, 5, 5, 105, 105, 105, 105);
        ChatHeadServiceTest.idle(200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        PrefsManager prefs = PrefsManager.getInstance(app);
        assertEquals("snapped left", 0, params.x);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Dropping past the bottom-right corner must snap the head to the right edge. It must also
        // clamp y so the whole head stays on screen.
        ChatHeadServiceTest.touch(head, 5, 5, width - 5, 5 + height, width - 5, 5 + height);
        ChatHeadServiceTest.idle(200);
        assertEquals("snapped right", width - head.getWidth(), params.x);
        assertTrue("on screen", params.y > 0 && params.y + head.getHeight() <= height);
        assertEquals(params.x, prefs.getInt("COPY_HEAD_POS_X"));
        assertEquals(params.y, prefs.getInt("COPY_HEAD_POS_Y"));

        // The events are sent by hand so that 400 ms of looper time pass between DOWN and MOVE.
        // That turns this into a long-press drag rather than a plain one.
        long t = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatHeadServiceTest.idle(400);
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, width / 2f, height - 1, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, width / 2f, height - 1, 0));
        // This removal stops the service through an intent, seen as the next stopped service, not
        // as a self stop.
        assertEquals("long drag to the bottom centre removes", CopyHeadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        head.findViewById(R.id.iv_close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        // A new instance started after destroy must read back the saved side and the saved y.
        Robolectric.buildService(CopyHeadService.class, new Intent(intent).putExtra("ticker_text", "Table 14"))
                .create().startCommand(0, 1);
        ChatHeadServiceTest.idle(400);
        head = ChatHeadServiceTest.window(app, R.id.tv_copied_text);
        params = (WindowManager.LayoutParams) head.getLayoutParams();
        assertEquals("restarted on its side, wholly on screen", width - head.getWidth(), params.x);
        assertEquals("at the saved height", prefs.getInt("COPY_HEAD_POS_Y"), params.y);
    }
}
