/*
 * Stand-in for the support library's RecyclerView: a plain list that creates, binds and lays out one row per item,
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
    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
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

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.lists.add(this);
        populate();
    }

    /**
     * The animator is ignored here. The support RecyclerView uses it to animate item changes; in
     * this stub, rows appear and vanish at once.
     */
    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    /** The divider between rows. */
    public void addItemDecoration(DividerItemDecoration decoration) {
        rows.setDividerDrawable(decoration.divider);
        rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /** Told of each row as it is added; rows are built again so it sees them all. */
    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
        // Adding a listener rebuilds every row so that the listener sees all of them. The support
        // RecyclerView does not rebuild rows here; it only reports rows as they are attached
        // later.
        populate();
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    /** The holder of the row that holds view. */
    public ViewHolder findContainingViewHolder(View view) {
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
        boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        rows.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(rows);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // The viewType is always 0 here because this Adapter has no getItemViewType. The
            // support RecyclerView passes that method's value instead.
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            rows.addView(holder.itemView);
            for (OnChildAttachStateChangeListener listener : attachListeners) {
                listener.onChildViewAttachedToWindow(holder.itemView);
            }
        }
    }

    /** The rows' adapter; notifyDataSetChanged() builds the lists showing it again. */
    public abstract static class Adapter {
        final List<RecyclerView> lists = new ArrayList<>();

        public abstract int getItemCount();

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public void notifyDataSetChanged() {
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
}
