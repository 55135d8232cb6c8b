/*
 * Binds each AppInfo to a toggle row whose checked state comes from the shared package map, and
 * reports user toggles through onAppToggled with the package, position and new state. The adapter
 * only reads the map, so the caller has to update it for a change to survive row recycling.
 */
package com.gardatix.chocolate.nm.nologic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gardatix.chocolate.nm.R;

import java.util.List;
import java.util.Map;

/**
 * One row per app with a toggle, checked when the map holds the app's package. A toggle is handed
 * to the listener's onAppToggled.
 */
public class AppListAdapter extends RecyclerView.Adapter {
    private final ItemActionListener listener;
    private final List<AppInfo> apps;
    private final Map<String, Integer> checkedPackages;

    public AppListAdapter(ItemActionListener listener, List<AppInfo> apps, Map<String, Integer> checkedPackages) {
        this.listener = listener;
        this.apps = apps;
        this.checkedPackages = checkedPackages;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppInfo app = apps.get(position);
        CompoundButton toggle = (CompoundButton) holder.itemView;
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not report a toggle for the previous app.
        toggle.setOnCheckedChangeListener(null);
        toggle.setText(app.appName);
        toggle.setChecked(checkedPackages.containsKey(app.packageName));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is the one captured at bind time, not a live position.
                listener.onAppToggled(app.packageName, position, isChecked);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }
}
