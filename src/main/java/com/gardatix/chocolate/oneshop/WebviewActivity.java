/*
 * Shows a web page in a WebView under a horizontal strip of site logos, in one of three modes set
 * by intent extras: search, deals or plain. onCreate first reads the extras through loadSites to
 * pick siteUrl, then requests the selected country's sites. When they arrive, loadSites rebuilds
 * the strip; meanwhile onCreate wires pull-to-refresh and calls loadWebPage. Tapping a logo
 * restarts this activity for that site in the same mode. A flag set by the WebViewClient makes a
 * refresh go Back after a load error.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.Site;
import com.gardatix.chocolate.oneshop.model.SiteData;
import com.gardatix.chocolate.oneshop.network.ApiUrls;
import com.gardatix.chocolate.oneshop.network.PrefManager;
import com.gardatix.chocolate.oneshop.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebviewActivity extends AppCompatActivity {
    private RecyclerView siteList;
    public WebView webView;
    public ImageView fabImage;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * 1 after onReceivedError has shown the error page and 0 otherwise; reset only when Back steps
     * through history.
     */
    private int loadError = 0;
    private Bundle extras;
    private boolean isDealsEnabled;
    /**
     * From the sFix extra; appended to each URL the page navigates to in shouldOverrideUrlLoading.
     */
    private String urlSuffix;
    private PrefManager preferences;
    public String siteUrl;
    public boolean isSearchEnabled;
    public String userSearch;
    /**
     * sites is the full server list, empty until the response arrives; filteredSites is what the
     * strip shows, built from sites by loadSites for the current mode.
     */
    List<Site> sites = new ArrayList<>();
    List<Site> filteredSites = new ArrayList<>();
    /**
     * 1 while the strip panel is shown and 0 while it is hidden; recyclerViewClose flips it.
     */
    private int isPanelOpen=1;


    private void loadSites() {
        // Runs twice: from onCreate while sites is still empty, so it sets only the mode flags,
        // siteUrl and an empty strip, and again on the server response, when it fills the strip
        // and reassigns siteUrl from the extras.
        extras = getIntent().getExtras();
        isSearchEnabled = extras.getBoolean("isSearchEnabled");
        isDealsEnabled = extras.getBoolean("isDealsEnabled");
        urlSuffix = extras.getString("sFix");
        if (isSearchEnabled) {
            userSearch = extras.getString("usersearch");
            // With an empty search term nothing is assigned: siteUrl keeps its earlier value and
            // the strip stays empty.
            if (!userSearch.isEmpty()) {
                // Every occurrence of the placeholder "apzlabsearch" in the site URL is replaced
                // by the user's search term, URL-encoded so that &, #, % and spaces stay part of it.
                siteUrl = extras.getString("siteUrl").replace("apzlabsearch", Uri.encode(userSearch));
                for (int index = 0; index < sites.size(); index++) {
                    // Search mode keeps only sites that have a search URL, and the copy carries it
                    // so onSiteSelelcted can read it back.
                    if (null != sites.get(index).getSearchUrl()) {
                        Site site = new Site();
                        site.setName(sites.get(index).getName());
                        site.setDisplayName(sites.get(index).getDisplayName());
                        site.setLogoUrl(sites.get(index).getLogoUrl());
                        site.setUrl(sites.get(index).getUrl());
                        site.setSearchUrl(sites.get(index).getSearchUrl());
                        site.setSfix(sites.get(index).getSfix());
                        filteredSites.add(site);
                    }
                }
            }
        }
        else if (isDealsEnabled) {
            siteUrl = extras.getString("siteUrl");
            for (int index = 0; index < sites.size(); index++) {
                // Deals mode keeps only sites with a deals URL, copied for the same reason.
                if ((null != sites.get(index).getDealsUrl())) {
                    Site site = new Site();
                    site.setName(sites.get(index).getName());
                    site.setDisplayName(sites.get(index).getDisplayName());
                    site.setLogoUrl(sites.get(index).getLogoUrl());
                    site.setUrl(sites.get(index).getUrl());
                    site.setDealsUrl(sites.get(index).getDealsUrl());
                    site.setSfix(sites.get(index).getSfix());
                    filteredSites.add(site);
                }
            }
        } else {
            siteUrl = extras.getString("siteUrl");
            // Plain mode copies every site, and onSiteSelelcted reads its url field.
            for (int index = 0; index < sites.size(); index++) {

                Site site = new Site();
                site.setName(sites.get(index).getName());
                site.setDisplayName(sites.get(index).getDisplayName());
                site.setLogoUrl(sites.get(index).getLogoUrl());
                site.setUrl(sites.get(index).getUrl());
                site.setDealsUrl(sites.get(index).getName());
                site.setSfix(sites.get(index).getSfix());
                filteredSites.add(site);
            }
        }
        siteList = findViewById(R.id.recyclerkweb);
        SiteAdapter adapter = new SiteAdapter(this, filteredSites);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The site strip runs horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        siteList.setLayoutManager(layoutManager);
        siteList.setAdapter(adapter);

    }

    //Loading webpage with its settings
    public void loadWebPage() {

        // Needs swipeRefresh already assigned and siteUrl set by loadSites. The WebView starts
        // hidden with the spinner on until onPageFinished reveals it.
        webView = findViewById(R.id.webView1);
        webView.setVisibility(View.INVISIBLE);
        swipeRefresh.setRefreshing(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This also runs for the bundled error page, so that page is shown and the spinner
                // stops.
                webView.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                // Read by the refresh listener in onCreate, so a pull goes Back instead of
                // reloading error.html.
                loadError = 1;
                // Forward to displaying error page
                webView.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The WebView calls this overload on API 24 and up. super returns false, so the
                // WebView loads url itself without the suffix, and siteUrl only records it for the
                // log. Example: url a/b with suffix ?r=1 gives siteUrl a/b?r=1; a missing sFix
                // extra appends the text null.
                String url = request.getUrl().toString();
                siteUrl=url+urlSuffix;
                Log.e("url", siteUrl);
                return super.shouldOverrideUrlLoading(view, request);
            }


        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE skips the HTTP cache, so each load and reload goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadUrl(siteUrl);

    }

    //Handling Back of system
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // Stepping back leaves the error page, so loadError returns to 0 and a refresh reloads
            // again.
            loadError = 0;
            swipeRefresh.setRefreshing(true);
            webView.goBack();
        } else {
            swipeRefresh.setRefreshing(true);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_webview);
        // First pass: sites is still empty, so this only sets the mode and the siteUrl that
        // loadWebPage needs.
        loadSites();
        preferences = PrefManager.getInstance(this);

        // The country id saved by SelectYourCountryActivity decides which site list is requested.
        String url = ApiUrls.getSitesUrl(preferences.getInt("selected_country_id"));
        GsonRequest sitesRequest = new GsonRequest(
                Request.Method.GET,
                url,
                SiteData.class,
                new Response.Listener<SiteData>() {
                    @Override
                    public void onResponse(SiteData response) {
                        sites = response.getResult();
                        // The second pass fills the strip; it does not reload the page already
                        // loading.
                        loadSites();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public byte[] getBody() {
                String postBody = "userId=" + null + "&accessToken=" + null;
                return postBody.getBytes();
            }


            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "/");
                return headers;
            }

        };
        // Same retry schedule as the countries request: attempts of 10, 20, 40 and 80 s.
        sitesRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(sitesRequest);

        // swipeRefresh is assigned below and must be set before loadWebPage, which calls
        // setRefreshing on it; the logged siteUrl is the one from the first loadSites pass.
        preferences = PrefManager.getInstance(this);
        String countryName = preferences.getString("selected_country_display_name");

        //Initialize SwipeRefreshLayout
        swipeRefresh = findViewById(R.id.swip);
        fabImage = findViewById(R.id.fab1);

        //Refresh indicator colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_orange_dark);

        //Swipe refresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On the error page a refresh acts as Back, which leaves it and resets loadError.
                if (loadError == 0) {
                    webView.reload();
                } else onBackPressed();

            }
        });

        //Logging sites
        ApiUrls.logSiteOpen(countryName, siteUrl);

        //Loading webpage
        loadWebPage();
    }


    /**
     * Opens the tapped strip site in the same mode; the strip's rows are filteredSites.
     */
    public void onSiteSelelcted(View view) {
        // The local sites shadows the field; the strip's adapter was built on filteredSites, so
        // its positions index this list.
        List<Site> sites = filteredSites;
        int siteSelected = siteList.findContainingViewHolder(view).getAdapterPosition();
        String url;
        // Each mode reads the URL field that loadSites copied for it, so the new instance opens
        // the same kind of page.
        if (isSearchEnabled) {
            url = sites.get(siteSelected).getSearchUrl();
            urlSuffix = sites.get(siteSelected).getSfix();
            isSearchEnabled = true;
        } else if (isDealsEnabled) {
            url = sites.get(siteSelected).getDealsUrl();
            urlSuffix = sites.get(siteSelected).getSfix();
            isDealsEnabled = true;
        } else {
            url = sites.get(siteSelected).getUrl();
            urlSuffix = sites.get(siteSelected).getSfix();
        }
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("siteUrl", url);
        // The search term is passed on so the next instance can put it into the new site's search
        // URL.
        intent.putExtra("usersearch", userSearch);
        intent.putExtra("sFix", urlSuffix);
        intent.putExtra("isDealsEnabled", isDealsEnabled);
        intent.putExtra("isSearchEnabled", isSearchEnabled);
        startActivity(intent);
        // Finishing keeps a single WebviewActivity on the stack, so Back goes to the screen that
        // opened the first one.
        finish();


    }
    public void onhome(View view) {
        finish();
    }

    public void recyclerViewClose(View view){
        ImageView arrowIcon= findViewById(R.id.arrowpc);
        RelativeLayout panel= findViewById(R.id.closeup);
        // The slide-up hides the panel and shows the down arrow; the view still draws while its
        // animation runs, so the slide is seen before the panel disappears.
        if(isPanelOpen==1){
            Animation slide_up= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up);
            panel.startAnimation(slide_up);
            panel.setVisibility(View.INVISIBLE);
            arrowIcon.setImageResource(R.drawable.down);
            isPanelOpen=0;
        }else{
            Animation slide_down= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
            panel.startAnimation(slide_down);
            panel.setVisibility(View.VISIBLE);
            arrowIcon.setImageResource(R.drawable.up);
            isPanelOpen=1;
        }
    }

}
