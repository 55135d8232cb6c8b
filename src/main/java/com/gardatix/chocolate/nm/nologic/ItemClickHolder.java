/*
 * Attaches click listeners to each RecyclerView row as it is attached and forwards taps to one
 * listener field that is set after construction. A row gets one Tap for the whole row and, if it
 * has a mark_read view, another for that view; both report the holder's adapter position at tap
 * time.
 */
package com.gardatix.chocolate.nm.nologic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gardatix.chocolate.nm.R;

/**
 * Taps on a RecyclerView's rows: a tap on the row is on its current notification
 * (clickedOnCurrent true), a tap on the row's read mark is not (false). Stored on the list as tag
 * R.id.item_click_support.
 */
public class ItemClickHolder {
    public IItemClickListener listener;

    public interface IItemClickListener {
        void onItemClick(ItemClickHolder item, View v, int position, boolean clickedOnCurrent);
    }

    public ItemClickHolder(final RecyclerView recyclerView) {
        // The tag lets code that has only the RecyclerView reach this object.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(row);
                // The listeners are replaced on each attach, so a recycled row reports its current
                // holder.
                row.setOnClickListener(new Tap(holder, true));
                View read = row.findViewById(R.id.mark_read);
                if (read != null) {
                    read.setOnClickListener(new Tap(holder, false));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    private class Tap implements View.OnClickListener {
        private final RecyclerView.ViewHolder holder;
        private final boolean current;

        Tap(RecyclerView.ViewHolder holder, boolean current) {
            this.holder = holder;
            this.current = current;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The adapter position is read at tap time, so it follows inserts and removals; it
                // can be RecyclerView.NO_POSITION (-1) while a layout update is pending.
                listener.onItemClick(ItemClickHolder.this, v, holder.getAdapterPosition(), current);
            }
        }
    }
}
