/*
 * Stand-in for the support library's ItemTouchHelper: a horizontal swipe across a row (a third of
 * its width, or 100 px when not laid out) calls the callback's onSwiped with START or END.
 */
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper {
    public static final int START = 16;
    public static final int END = 32;
    private final Callback callback;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(final RecyclerView list) {
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                final RecyclerView.ViewHolder holder = list.findContainingViewHolder(row);
                row.setClickable(true);
                row.setOnTouchListener(new View.OnTouchListener() {
                    float downX;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getRawX();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            float dx = event.getRawX() - downX;
                            int direction = dx < 0 ? START : END;
                            int swipeFlags = callback.getMovementFlags(list, holder) >> 8;
                            // A swipe counts once it covers a third of the row's width. The
                            // support ItemTouchHelper's default threshold is half the width. This
                            // stub has no fling or drag handling, so onMove is never called.
                            if (Math.abs(dx) >= (v.getWidth() > 0 ? v.getWidth() / 3 : 100)
                                    && (swipeFlags & direction) != 0) {
                                callback.onSwiped(holder, direction);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    public abstract static class Callback {
        /** Drag flags in the low byte, swipe flags in the next. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return dragFlags | swipeFlags << 8;
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
    }
}
