/*
 * Fills a notification_row for each entry of the given list, in the list's order, and asks the
 * package manager for each app's icon. The constructor stores the list itself rather than copying
 * it, so changes to it show once the adapter is notified.
 */
package com.gardatix.chocolate.nm.nologic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;

import java.util.List;

/**
 * The chat head's list: one row per stored notification, its app icon, title and text, unread
 * rows in bold.
 */
public class DefaultAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<NotificationInfo> notifications;

    public DefaultAdapter(Context context, ItemActionListener listener, List<NotificationInfo> notifications,
                          int listType) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationInfo info = notifications.get(position);
        View row = holder.itemView;
        TextView title = row.findViewById(R.id.notification_title);
        // Falls back to the ticker text when the title is null; if both are null the view shows
        // empty text.
        title.setText(info.title != null ? info.title : info.tickerText);
        // Only the value 1 is bold; any other value shows normal.
        title.setTypeface(null, info.unread == 1 ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.notification_text)).setText(info.text);
        PackageManager pm = context.getPackageManager();
        // If the package is not installed the lookup throws, the stack trace is printed and the
        // icon view keeps its previous drawable, which on a recycled row belongs to another
        // notification.
        try {
            ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(
                    pm.getApplicationIcon(pm.getApplicationInfo(info.packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }
}
