/*
 * Fills a RecyclerView with site logos, one favsite_item row per entry. onCreateViewHolder hands
 * inflation to createViewHolder, and onBindViewHolder casts the holder and calls bindSite, which
 * loads the logo URL with Glide. The list is kept by reference, so the caller's list is what is
 * shown.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.Site;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter {

    public class SiteViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logoView;
        /**
         * Index of the entry last bound to this holder, written by bindSite.
         */
        public int position;
        final SiteAdapter owner;

        public SiteViewHolder(View view, SiteAdapter owner) {
            super(view);
            logoView = view.findViewById(R.id.site);
            this.owner = owner;
        }
    }
    final List<Site> sites;
    final Context context;

    public SiteAdapter(Context context, List<Site> sites) {
        this.sites = sites;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    public SiteViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row gets its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favsite_item, parent, false);
        return new SiteViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSite((SiteViewHolder) holder, position);
    }

    public void bindSite(SiteViewHolder holder, int position) {
        String logoUrl = sites.get(position).getLogoUrl();
        // Glide loads asynchronously and replaces any pending load into a recycled ImageView.
        Glide.with(context).load(logoUrl).into(holder.logoView);
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }
}
