/*
 * Runs unit checks under Robolectric on three parts of the shop. ApiUrls builds request URLs from
 * its static baseUrl. GsonRequest turns a response body into a CountriesData, decoding it in the
 * charset named by the Content-Type header. SiteListAdapter adds a leading Deals row when asked.
 * The URL check writes the shared static ApiUrls.baseUrl and leaves it set.
 */
package com.gardatix.chocolate.oneshop;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.CountriesData;
import com.gardatix.chocolate.oneshop.model.Site;
import com.gardatix.chocolate.oneshop.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** The rules the shop's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    @Test
    public void apiUrlsFollowTheBaseSetting() {
        // Only the built strings are compared and nothing is requested, so no server has to listen
        // at this address.
        ApiUrls.baseUrl = "http://127.0.0.1:9/";
        assertEquals("http://127.0.0.1:9/countries", ApiUrls.getCountriesUrl());
        assertEquals("http://127.0.0.1:9/sites/7", ApiUrls.getSitesUrl(7));
    }

    /**
     * Hands a canned NetworkResponse straight to parseNetworkResponse, so parsing is tested with
     * no network or request queue. Both trailing constructor arguments are null. The body is
     * always encoded as UTF-8, whatever contentType claims.
     */
    private static Response<Object> parse(String json, String contentType) {
        GsonRequest request = new GsonRequest(Request.Method.GET, "http://127.0.0.1:9/countries", CountriesData.class, null, null);
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", contentType)));
    }

    @Test
    public void gsonRequestParsesInTheHeadersCharsetOrFailsWithParseError() {
        // The display name is not ASCII, so decoding the body in a charset other than UTF-8 would
        // show up as a mismatched displayName.
        Response<Object> parsed = parse("{\"result\":[{\"id\":3,\"name\":\"fr\",\"displayName\":\"Français\"}]}",
                "application/json; charset=utf-8");
        CountriesData data = (CountriesData) parsed.result;
        assertEquals(3, data.getResult().get(0).getId());
        assertEquals("Français", data.getResult().get(0).getDisplayName());

        // An unknown charset name in the header must give an unsuccessful Response that carries a
        // ParseError, rather than a thrown exception.
        Response<Object> failed = parse("{}", "application/json; charset=no-such-charset");
        assertFalse(failed.isSuccess());
        assertTrue(failed.error instanceof ParseError);
    }

    @Test
    public void siteListAdapterPutsTheDealsRowFirst() {
        Site site = new Site();
        site.setDisplayName("Alpha Mart");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        SiteListAdapter withDeals = new SiteListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(site), true);
        // With the deals flag, one site gives two rows: position 0 is the Deals row and the site
        // moves to position 1.
        assertEquals(2, withDeals.getCount());
        assertEquals("Deals", ((TextView) withDeals.getView(0, null, parent).findViewById(R.id.names)).getText());
        assertEquals("Alpha Mart", ((TextView) withDeals.getView(1, null, parent).findViewById(R.id.names)).getText());

        SiteListAdapter plain = new SiteListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(site), false);
        // Without the flag, the count equals the number of sites and the site is at position 0.
        assertEquals(1, plain.getCount());
        assertEquals("Alpha Mart", ((TextView) plain.getView(0, null, parent).findViewById(R.id.names)).getText());
    }
}
