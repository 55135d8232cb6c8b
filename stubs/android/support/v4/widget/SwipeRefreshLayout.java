/*
 * Stand-in for the support library's SwipeRefreshLayout: a FrameLayout around one scrolling child. A downward
 * pull (drag from the top while the child is scrolled to its top) of at least 64 dp calls the listener's onRefresh().
 * No spinner is drawn, so the refreshing state and the colour scheme are taken and unused.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private float startY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
    }

    public void setColorSchemeResources(int... colorResIds) {
    }

    private float pulled(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        boolean atTop = getChildCount() == 0 || getChildAt(0).getScrollY() == 0;
        return atTop ? (event.getY() - startY) / getResources().getDisplayMetrics().density : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event) > 8 && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub calls onRefresh on every long enough pull, even while refreshing, while the
        // library ignores pulls then.
        if (pulled(event) >= 64 && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRefresh();
        }
        return true;
    }
}
