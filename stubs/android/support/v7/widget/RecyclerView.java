/*
 * Stand-in for the support library's RecyclerView, under the obfuscated names the app calls
 * (a_2 adapter, w holder): a plain list that creates, binds and lays out one row per item,
 * vertically or horizontally as its LinearLayoutManager says. No recycling.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private a_2 adapter;
    private LinearLayoutManager layoutManager;
    private final LinearLayout rows;
    private final List<w> holders = new ArrayList<>();
    private final List<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        populate();
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.a.lists.add(this);
        populate();
    }

    public void setItemAnimator(ak animator) {
    }

    /** Item decoration: the divider between rows. */
    public void a(al decoration) {
        rows.setDividerDrawable(decoration.divider);
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /** Told of each row as it is added; rows are built again so it sees them all. */
    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
        populate();
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    /** The holder of the row that holds view. */
    public w d(View view) {
        View row = view;
        while (row != null && row.getParent() != rows) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row == null ? null : holders.get(rows.indexOfChild(row));
    }

    /** Creates, binds and lays out every row again. */
    void populate() {
        removeAllViews();
        if (rows.getParent() != null) {
            ((ViewGroup) rows.getParent()).removeView(rows);
        }
        rows.removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        boolean horizontal = layoutManager.i == LinearLayoutManager.HORIZONTAL;
        rows.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(rows);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int position = 0; position < adapter.a(); position++) {
            w holder = adapter.b(rows, 0);
            holder.position = position;
            adapter.a(holder, position);
            holders.add(holder);
            rows.addView(holder.itemView);
            for (OnChildAttachStateChangeListener listener : attachListeners) {
                listener.onChildViewAttachedToWindow(holder.itemView);
            }
        }
    }

    /** Adapter: a() the item count, b(parent, type) creates a holder, a(holder, position) binds it. */
    public abstract static class a_2 {
        public final DataObservable a = new DataObservable();

        public abstract int a();

        public abstract void a(w holder, int position);

        public abstract w b(ViewGroup parent, int viewType);
    }

    /** The adapter's observers; a() says that the data changed. */
    public static class DataObservable {
        final List<RecyclerView> lists = new ArrayList<>();

        public void a() {
            for (RecyclerView list : lists) {
                list.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }

    /** The holder under its obfuscated name; d() is its position. */
    public abstract static class w extends ViewHolder {
        public w(View itemView) {
            super(itemView);
        }

        public int d() {
            return getAdapterPosition();
        }
    }
}
