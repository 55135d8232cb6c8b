package com.gardatix.chocolate.nm.libs.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The trash at the bottom centre, shown while a head is dragged: the fixed icon, and the action
 * icon while the head is over it.
 */
public class TrashTarget extends FrameLayout {
    public final ImageView fixedIcon;
    public final ImageView actionIcon;
    /**
     * 0 until set; isOverTrash then uses 72 dp for both.
     */
    public int actionIconWidth;
    public int actionIconHeight;
    /** The manager this trash belongs to. */
    public TrashManager listener;
    public final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);

    public TrashTarget(Context context) {
        super(context);
        fixedIcon = new ImageView(context);
        actionIcon = new ImageView(context);
        addView(fixedIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(actionIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Bottom centre, the area isOverTrash tests.
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Hidden until refreshTrash shows it during a drag.
        setVisibility(View.GONE);
    }
}
