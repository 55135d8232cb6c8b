/*
 * Adapter for an AdapterView of sites, each row an icon and a name from custom_layout. With
 * showDeals set, an extra leading Deals row with a bundled icon is added and every site row moves
 * down by one. getCount and getView keep this offset in step.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.Site;
import com.gardatix.chocolate.oneshop.network.PrefManager;

import java.util.List;

public class SiteListAdapter extends BaseAdapter {
    private final PrefManager preferences;
    private LayoutInflater inflater;
    private final Context context;
    final List<Site> sites;
    private final boolean showDeals;

    public SiteListAdapter(Context context, List<Site> sites, boolean showDeals) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sites = sites;
        this.preferences = PrefManager.getInstance(context);
        this.showDeals = showDeals;
    }

    @Override
    public int getCount() {
        // Example: 3 sites give 4 rows with showDeals and 3 without it.
        return (showDeals ? sites.size()+1 : sites.size());
    }

    @Override
    public Object getItem(int i) {
        // Indexed by site position with no deals shift, unlike getView; with 3 sites, getItem(3)
        // is null.
        return (i >= sites.size() ? null : sites.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's own layout params are not applied.
            view = inflater.inflate(R.layout.custom_layout, null);
        }


        ImageView icon = view.findViewById(R.id.icons);
        TextView names = view.findViewById(R.id.names);

        // With deals shown, the first row is the deals entry and sites follow shifted by one
        if(i == 0 && showDeals) {
            icon.setImageResource(R.mipmap.deals);
            names.setText("Deals");
            icon.setPadding(20, 20, 20, 20);
        } else if(i <= sites.size() && showDeals) {
            Glide.with(context).load(sites.get(i-1).getLogoUrl()).into(icon);
            names.setText(sites.get(i-1).getDisplayName());
            icon.setPadding(30, 30, 30, 30);
        } else if(i < sites.size()) {
            Glide.with(context).load(sites.get(i).getLogoUrl()).into(icon);
            names.setText(sites.get(i).getDisplayName());
            icon.setPadding(30, 30, 30, 30);
        }

        return view;
    }
}
