/*
 * Runs each bubble's touch stream as a small state machine over ACTION_DOWN, MOVE and UP, sharing
 * the down point, the window's start position and the moved and overTrash flags between those
 * cases. DOWN records where the finger and the window start; MOVE ignores motion inside the touch
 * slop, then moves the window by the finger's offset and updates the trash. UP either forwards a
 * click to the bubble's first child, calls stopSelfNow when released over the trash, or snaps the
 * bubble to a side when physics is set and reports where it rests. The fields hold one gesture at
 * a time, so DOWN must come before MOVE and UP.
 */
package com.gardatix.chocolate.nm.libs.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags the bubbles and keeps their trash. A drag moves the bubble's window and shows the trash;
 * a release over the trash calls stopSelfNow(), else the bubble snaps to the nearer side
 * (physics) and onHeadReleased() is called. A touch without a move is a tap on the head.
 */
public class TrashManager implements View.OnTouchListener {
    public final Context context;
    public final WindowManager windowManager;
    public final List<BubbleLayout> bubbles = new ArrayList<>();
    public final TrashTarget trashTarget;
    public final ObserverView observerView;
    /**
     * Set on each ACTION_DOWN to the touched bubble, and not cleared on release.
     */
    public BubbleLayout activeBubble;
    /** 2 hides the bubbles. */
    public int displayMode;
    private final StopListener stopListener;
    /**
     * Raw screen coordinates at ACTION_DOWN; drag offsets are measured from these, not from the
     * previous move.
     */
    private float downX, downY;
    /**
     * The window's x and y at ACTION_DOWN, to which the running offset is added.
     */
    private int startX, startY;
    private boolean moved, overTrash;

    public TrashManager(Context context, StopListener stopListener) {
        this.context = context;
        this.stopListener = stopListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trashTarget = new TrashTarget(context);
        observerView = new ObserverView(context);
    }

    /** Where a head is placed: position, margin from the side, and whether it snaps. */
    public static class BubbleParams {
        public int x;
        public int y;
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public int margin;
        public int shape;
        public int moveDirection;
        public boolean physics;
    }

    /** An empty full-screen window that takes no touches. */
    public static class ObserverView extends View {
        public final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        public ObserverView(Context context) {
            super(context);
        }
    }

    /** Shows the trash while a head is dragged, with the action icon while it is over it. */
    public void refreshTrash() {
        trashTarget.setVisibility(moved ? View.VISIBLE : View.GONE);
        trashTarget.actionIcon.setVisibility(overTrash ? View.VISIBLE : View.GONE);
        trashTarget.fixedIcon.setVisibility(overTrash ? View.GONE : View.VISIBLE);
    }

    private boolean isOverTrash(float x, float y) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The hit zone's half width is the larger of the action icon's width and 72 dp; at density
        // 2 with a 100 px icon that is 144 px.
        int half = Math.max(trashTarget.actionIconWidth, (int) (72 * metrics.density));
        // The zone reaches up from the bottom edge by twice the larger of the icon height and
        // half; a 1920 px tall screen with icon height 100 and half 144 gives top 1920 - 288 =
        // 1632.
        int top = metrics.heightPixels - Math.max(trashTarget.actionIconHeight, half) * 2;
        // A point counts when it is within half of the horizontal centre and at or below top; on a
        // 1080 px wide screen with half 144 that is x from 396 to 684.
        return Math.abs(x - metrics.widthPixels / 2f) <= half && y >= top;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BubbleLayout bubble = (BubbleLayout) v;
        WindowManager.LayoutParams params = bubble.windowParams;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeBubble = bubble;
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                // Until the finger passes the slop on either axis the gesture can still be a tap;
                // once moved is true, later small moves still drag.
                if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    break;
                }
                moved = true;
                overTrash = isOverTrash(event.getRawX(), event.getRawY());
                // Offsets are cut to int and added to the start position, so the window follows
                // the finger: start x 0 and dx 50.7 give x 50.
                params.x = startX + (int) dx;
                params.y = startY + (int) dy;
                windowManager.updateViewLayout(bubble, params);
                refreshTrash();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (bubble.getChildCount() > 0) {
                        bubble.getChildAt(0).performClick();
                    }
                    break;
                }
                // Kept before the reset because refreshTrash must see both flags false to hide the
                // trash.
                boolean dropped = overTrash;
                moved = false;
                overTrash = false;
                refreshTrash();
                if (dropped) {
                    stopListener.stopSelfNow();
                    break;
                }
                if (bubble.physics) {
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    // If the bubble's centre lies in the left half it goes to x 0, else flush with
                    // the right edge; on a 1080 px screen a 120 px bubble at x 500 has its centre
                    // at 560 > 540 and moves to 960.
                    params.x = params.x + bubble.getWidth() / 2 <= width / 2 ? 0 : width - bubble.getWidth();
                    windowManager.updateViewLayout(bubble, params);
                }
                // Reported with moved false whether or not the snap moved the window, carrying the
                // final position.
                stopListener.onHeadReleased(false, params.x, params.y);
                break;
        }
        // Returning true consumes every event, so the bubble's children get no touches except the
        // click forwarded on a tap.
        return true;
    }
}
