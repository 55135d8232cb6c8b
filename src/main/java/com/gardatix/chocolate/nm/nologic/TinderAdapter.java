/*
 * Supplies an AdapterView with one card view per NotificationInfo, reading straight from the list
 * it was given, so count and items track that list as it stands. getView reuses a recycled card
 * when one is passed, then sets the title, the text and the posting app's application icon.
 */
package com.gardatix.chocolate.nm.nologic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;

import java.util.List;

/**
 * The chat head's cards: one card per stored notification, its app icon, title and text.
 */
public class TinderAdapter extends BaseAdapter {
    private final Context context;
    private final List<NotificationInfo> notifications;

    public TinderAdapter(Context context, ItemActionListener listener, List<NotificationInfo> notifications,
                         int listType) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when entries before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View card = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.notification_card, parent, false);
        // The title line falls back to the ticker text when the notification has no title.
        NotificationInfo info = notifications.get(position);
        ((TextView) card.findViewById(R.id.notification_title)).setText(info.title != null ? info.title : info.tickerText);
        ((TextView) card.findViewById(R.id.notification_text)).setText(info.text);
        PackageManager pm = context.getPackageManager();
        // The icon is looked up by package name; when that package is not installed, the trace is
        // printed and the icon view is left as it was.
        try {
            ((ImageView) card.findViewById(R.id.app_icon)).setImageDrawable(
                    pm.getApplicationIcon(pm.getApplicationInfo(info.packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return card;
    }
}
