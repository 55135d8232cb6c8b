package com.gardatix.chocolate.nm.libs.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A draggable head in its own overlay window, first placed at initialX, initialY. It takes every
 * touch itself; its OnTouchListener (the TrashManager) drags it and passes taps on to the head.
 */
public class BubbleLayout extends FrameLayout {
    public int initialX;
    public int initialY;
    public int shape;
    public int margin;
    public int moveDirection;
    public boolean physics;
    /**
     * The overlay takes no focus, so keys still reach the app below. NO_LIMITS lets the head sit
     * partly off screen.
     */
    public final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT);

    public BubbleLayout(Context context) {
        super(context);
        // Top-left gravity makes x and y offsets from the screen's top-left corner, the frame
        // TrashManager drags and snaps in.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The initial position is applied once the view is attached, since updateViewLayout needs
        // a view the window manager already holds.
        if (windowParams.x != initialX || windowParams.y != initialY) {
            windowParams.x = initialX;
            windowParams.y = initialY;
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, windowParams);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get touches. The whole gesture goes to this layout's OnTouchListener,
        // which replays taps with performClick.
        return true;
    }
}
