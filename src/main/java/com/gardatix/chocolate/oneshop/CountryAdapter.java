/*
 * Shows countries in a RecyclerView, one country_item row per entry with a flag image and a
 * display name. RecyclerView calls onCreateViewHolder, which hands inflation to createViewHolder,
 * and onBindViewHolder, which casts the holder and fills it in bindCountry. The list given to the
 * constructor is kept by reference, so the caller's list is what is shown.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.Country;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {

    public class CountryViewHolder extends RecyclerView.ViewHolder {

        public final ImageView flagView;
        public final TextView nameView;
        /**
         * Index written by bindCountry at bind time; it is only updated when the holder is bound
         * again.
         */
        int position;
        final CountryAdapter owner;

        public CountryViewHolder(View view, CountryAdapter owner) {
            super(view);
            flagView = view.findViewById(R.id.flag);
            nameView = view.findViewById(R.id.countryname);
            this.owner = owner;
        }
    }

    final List<Country> countries;
    final Context context;

    public CountryAdapter(Context context, List<Country> countries) {
        this.countries = countries;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public CountryViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so the row gets its layout params, with attachToRoot false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, parent, false);
        return new CountryViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountry((CountryViewHolder) holder, position);
    }

    public void bindCountry(CountryViewHolder holder, int position) {
        String name = countries.get(position).getDisplayName();
        String flagUrl = countries.get(position).getFlagUrl();
        holder.nameView.setText(name);
        // Glide loads asynchronously and replaces any pending load into a recycled ImageView, so
        // an earlier row's flag does not land here.
        Glide.with(context).load(flagUrl).into(holder.flagView);
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }
}
