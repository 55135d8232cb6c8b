/*
 * Runs the shop screens end to end with Robolectric against a local API server, a new one for each
 * test. The flow covers the splash, the country choice, the site list in MainActivity, and
 * WebviewActivity with its strip of other sites. Screens are chained with next and started from
 * the ShopRun static import. idleUntil waits on conditions that depend on server replies. Error
 * paths are driven by a failing server, an unreachable base URL and no active network.
 */
package com.gardatix.chocolate.oneshop;

import static com.gardatix.chocolate.oneshop.ShopRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.network.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import shopapi.ShopApiServer;

/** The shop's jobs, each run from SplashActivity against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so a setFailing call in one test does not carry
     * into another.
     */
    private ShopApiServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Writes the same three keys the country screen stores on a tap, so tests can start past that
     * choice.
     */
    private static void storeIndia() {
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putInt("selected_country_id", 1);
        prefs.putString("selected_country_name", "india");
        prefs.putString("selected_country_display_name", "India");
    }

    /** Splash, the country list, then MainActivity with its sites loaded. */
    private static MainActivity sites() throws Exception {
        storeIndia();
        // Two steps from the splash: first the country screen, which passes straight on when a
        // country is stored, then MainActivity.
        MainActivity main = (MainActivity) next(next(splash()));
        ListView list = main.findViewById(R.id.sitelist);
        // Waits until the site list has an adapter, which the tests treat as the sites having
        // loaded.
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return main;
    }

    /** The rows the list has laid out. */
    private static int rows(RecyclerView list) {
        // Returns 0 before the first layout. Otherwise it counts the children two levels down,
        // where the rows sit.
        return list.getChildCount() == 0 ? 0 : ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    private static WebviewActivity web(MainActivity main, int row) throws Exception {
        ListView list = main.findViewById(R.id.sitelist);
        // Position and id are both set to row, as the list's item-click listener would receive
        // them.
        list.performItemClick(null, row, row);
        WebviewActivity web = (WebviewActivity) next(main);
        RecyclerView strip = web.findViewById(R.id.recyclerkweb);
        // Waits until the strip has laid out rows and filteredSites is non-empty, so callers can
        // use both at once.
        assertTrue(idleUntil(() -> rows(strip) > 0 && !web.filteredSites.isEmpty()));
        return web;
    }

    @Test
    public void splashOpensCountryChoiceAfterTwoSecondsOrAtOnceWithACountry() throws Exception {
        long start = SystemClock.uptimeMillis();
        Activity splash = splash();
        // setup() can move the clock on; the 1.9 s count from the splash's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, start + 1900 - SystemClock.uptimeMillis())));
        // Nothing must have started by 1.9 s; the first activity started must then be the country
        // choice.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = started(splash);
        assertEquals(SelectYourCountryActivity.class.getName(), next.getComponent().getClassName());

        // A stored country still makes the splash open the country screen; that screen then moves
        // on by itself.
        storeIndia();
        assertEquals(SelectYourCountryActivity.class.getName(),
                shadowOf(splash()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryChoiceListsServerCountriesAndStoresTheTappedOne() throws Exception {
        Activity choice = next(splash());
        RecyclerView list = choice.findViewById(R.id.recyclickview);
        // Two rows, one for each country the server returns, with India first.
        assertTrue(idleUntil(() -> rows(list) == 2));
        TextView india = list.findViewById(R.id.countryname);
        assertEquals("India", india.getText().toString());
        android.widget.ImageView flag = list.findViewById(R.id.flag);
        assertTrue(idleUntil(() -> flag.getDrawable() != null));
        // After loading, the progress bar is hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.progressbar).getVisibility());

        ((View) india.getParent()).performClick();
        PrefManager prefs = PrefManager.getInstance(choice);
        assertEquals(1, prefs.getInt("selected_country_id"));
        assertEquals("india", prefs.getString("selected_country_name"));
        assertEquals("India", prefs.getString("selected_country_display_name"));
        assertTrue(next(choice) instanceof MainActivity);
        assertTrue(choice.isFinishing());

        // with a country stored it goes straight on
        assertTrue(next(next(splash())) instanceof MainActivity);
    }

    @Test
    public void countryChoiceShowsErrorThenRetryLoads() throws Exception {
        // The server's real URL is kept so it can be restored before the retry.
        String up = server.url();
        // A base URL the test expects to fail, so the first load shows the error view.
        com.gardatix.chocolate.oneshop.network.ApiUrls.baseUrl = "http://127.0.0.1:1/";
        ActivityController<SelectYourCountryActivity> choice =
                Robolectric.buildActivity(SelectYourCountryActivity.class, started(splash())).setup();
        View error = choice.get().findViewById(R.id.error);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));

        com.gardatix.chocolate.oneshop.network.ApiUrls.baseUrl = up;
        choice.get().findViewById(R.id.retry).performClick();
        assertTrue(idleUntil(() -> rows(choice.get().findViewById(R.id.recyclickview)) == 2));
    }

    @Test
    public void siteListShowsErrorOnServerErrorThenRetryLoads() throws Exception {
        storeIndia();
        // The server answers with errors until setFailing(false). The first site load shows the
        // error view, and retry then loads the list.
        server.setFailing(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View error = main.get().findViewById(R.id.error);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));

        server.setFailing(false);
        main.get().findViewById(R.id.retry).performClick();
        assertTrue(idleUntil(() -> ((ListView) main.get().findViewById(R.id.sitelist)).getAdapter() != null));
    }

    @Test
    public void offlineOpensTheErrorPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, two steps after the splash reach ErrorWebActivity, which loads
        // the bundled error.html asset.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity page = next(next(splash()));
        assertTrue(page instanceof ErrorWebActivity);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void siteListHasDealsFirstAndOpensTheThreeModes() throws Exception {
        MainActivity main = sites();
        ListView list = main.findViewById(R.id.sitelist);
        // Five entries, with the deals entry at position 0.
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent deals = started(main);
        // Row 0 opens in deals mode with the deals URL.
        assertTrue(deals.getBooleanExtra("isDealsEnabled", false));
        assertEquals("https://alpha.shop.example/deals", deals.getStringExtra("siteUrl"));

        list.performItemClick(null, 2, 2);
        Intent plain = started(main);
        // With an empty search box a site opens plainly, and its sFix value is passed as a
        // separate extra.
        assertFalse(plain.getBooleanExtra("isSearchEnabled", true));
        assertEquals("https://bazaar.shop.example/", plain.getStringExtra("siteUrl"));
        assertEquals("?ref=oneshop", plain.getStringExtra("sFix"));

        ((EditText) main.findViewById(R.id.search)).setText("shoes");
        list.performItemClick(null, 3, 3);
        Intent search = started(main);
        assertTrue(search.getBooleanExtra("isSearchEnabled", false));
        assertEquals("shoes", search.getStringExtra("usersearch"));
        assertEquals("https://cart.shop.example/s/apzlabsearch", search.getStringExtra("siteUrl"));
    }

    @Test
    public void webViewLoadsRefreshesGoesBackTogglesStripShowsErrorAndCloses() throws Exception {
        // Row 1 is a plain site. The strip lists four other sites, and the load is logged under
        // the Answers tag with the URL.
        WebviewActivity web = web(sites(), 1);
        ShadowWebView page = shadowOf(web.webView);
        assertEquals("https://alpha.shop.example/", page.getLastLoadedUrl());
        assertEquals(4, web.filteredSites.size());
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains("https://alpha.shop.example/"));

        View swip = web.findViewById(R.id.swip);
        long t = SystemClock.uptimeMillis();
        // A downward drag on swip from y 10 to y 400, all at one timestamp, must reload the page
        // exactly once.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}}) {
            swip.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertEquals(1, page.getReloadInvocations());

        // When the page can go back, back navigates the WebView instead of leaving the activity.
        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());

        View strip = web.findViewById(R.id.closeup);
        // arrowpc toggles the closeup strip between INVISIBLE and VISIBLE.
        web.findViewById(R.id.arrowpc).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        web.findViewById(R.id.arrowpc).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Error code -2, WebViewClient.ERROR_HOST_LOOKUP, replaces the page with the bundled error
        // asset.
        page.getWebViewClient().onReceivedError(web.webView, -2, "offline", "https://alpha.shop.example/");
        assertEquals("file:///android_asset/error.html", page.getLastLoadedUrl());

        // fab1 finishes the activity.
        web.findViewById(R.id.fab1).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void stripTapOpensTheTappedSiteInTheSameMode() throws Exception {
        MainActivity main = sites();
        WebviewActivity deals = web(main, 0);
        // In deals mode the strip holds only the two deal sites, and tapping the second opens it
        // in deals mode too.
        assertEquals(2, deals.filteredSites.size());
        RecyclerView strip = deals.findViewById(R.id.recyclerkweb);
        ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        Intent tapped = started(deals);
        assertTrue(tapped.getBooleanExtra("isDealsEnabled", false));
        assertEquals("https://dealz.shop.example/today", tapped.getStringExtra("siteUrl"));

        ((EditText) main.findViewById(R.id.search)).setText("tea");
        WebviewActivity search = web(main, 1);
        assertEquals("https://alpha.shop.example/find?q=tea", shadowOf(search.webView).getLastLoadedUrl());
        strip = search.findViewById(R.id.recyclerkweb);
        ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        WebviewActivity cart = (WebviewActivity) next(search);
        assertEquals("https://cart.shop.example/s/tea", shadowOf(cart.webView).getLastLoadedUrl());
    }

    @Test
    public void searchTermFillsEveryPlaceholderEncoded() throws Exception {
        storeIndia();
        // Every apzlabsearch occurrence is replaced with the percent-encoded term: $ becomes %24,
        // a space %20, a backslash %5C and & %26. Because & is encoded, the term cannot split the
        // query into extra parameters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("isSearchEnabled", true).putExtra("usersearch", "$5 mug \\ lid & cup")
                .putExtra("siteUrl", "https://alpha.shop.example/find?term=apzlabsearch&again=apzlabsearch");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("https://alpha.shop.example/find?term=%245%20mug%20%5C%20lid%20%26%20cup"
                + "&again=%245%20mug%20%5C%20lid%20%26%20cup", shadowOf(web.webView).getLastLoadedUrl());
    }
}
