/*
 * Fetches the stored country's site list from the shop API and turns row taps into WebviewActivity
 * launches. onCreate queues a Gson GET through the shared Volley queue. On success the list is
 * kept in sites and bound to the ListView; on failure the error view is revealed, and Onretry
 * starts over. onSiteClicked reads sites, which only the success callback sets, and that callback
 * also creates the rows it serves.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.Site;
import com.gardatix.chocolate.oneshop.model.SiteData;
import com.gardatix.chocolate.oneshop.network.ApiUrls;
import com.gardatix.chocolate.oneshop.network.PrefManager;
import com.gardatix.chocolate.oneshop.network.RequestManager;

import java.util.List;

/**
 * The chosen country's sites, the Deals row first. A row opens WebviewActivity: Deals the first site with
 * deals in deals mode; a site with a search term typed, and a search URL, in search mode; else the site.
 */
public class MainActivity extends AppCompatActivity {
    private List<Site> sites;
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchBox = findViewById(R.id.search);
        final ListView siteList = findViewById(R.id.sitelist);
        siteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSiteClicked(position);
            }
        });
        // An unset country reads as 0, which gives the URL baseUrl + "sites/0".
        int countryId = PrefManager.getInstance(this).getInt("selected_country_id");
        RequestManager.getInstance(this).addToRequestQueue(new GsonRequest(Request.Method.GET, ApiUrls.getSitesUrl(countryId),
                SiteData.class, new Response.Listener<SiteData>() {
            @Override
            public void onResponse(SiteData response) {
                sites = response.getResult();
                siteList.setAdapter(new SiteListAdapter(MainActivity.this, sites, true));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.error).setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * recreate() rebuilds the activity, so onCreate runs again and re-sends the sites request.
     */
    public void Onretry(View view) {
        recreate();
    }

    private void onSiteClicked(int position) {
        Intent intent = new Intent(this, WebviewActivity.class);
        String search = searchBox.getText().toString().trim();
        Site site = null;
        // Row 0 is the Deals row, so site rows are shifted by one: row 3 maps to sites.get(2).
        if (position == 0) {
            // The site == null check keeps the first match: with sites A (no deals), then B and C
            // (both with deals), B is used.
            for (Site each : sites) {
                if (site == null && each.getDealsUrl() != null) {
                    site = each;
                }
            }
            // When no site offers deals, the tap is ignored.
            if (site == null) {
                return;
            }
            intent.putExtra("isDealsEnabled", true);
            intent.putExtra("siteUrl", site.getDealsUrl());
        } else {
            site = sites.get(position - 1);
            // Search mode needs both a non-blank term and a search URL: "  shoes " becomes
            // "shoes", while "   " trims to empty and opens the site's home URL.
            boolean searching = !search.isEmpty() && site.getSearchUrl() != null;
            intent.putExtra("isSearchEnabled", searching);
            intent.putExtra("usersearch", search);
            intent.putExtra("siteUrl", searching ? site.getSearchUrl() : site.getUrl());
        }
        // Both branches reach here with site set, so sfix always comes from the site whose URL is
        // passed.
        intent.putExtra("sFix", site.getSfix());
        startActivity(intent);
    }
}
