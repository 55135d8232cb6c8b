/*
 * Country picker screen. If a country name is already stored, it goes straight on to MainActivity;
 * otherwise it fetches the country list with Volley and shows it through CountryAdapter. Tapping a
 * row stores that country's id, name and display name in PrefManager, logs an Answers event and
 * opens MainActivity, finishing this screen. A connectivity check runs on start and before saving,
 * and ErrorWebActivity is started on top when it fails.
 */
package com.gardatix.chocolate.oneshop;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gardatix.chocolate.nm.R;
import com.gardatix.chocolate.oneshop.model.CountriesData;
import com.gardatix.chocolate.oneshop.model.Country;
import com.gardatix.chocolate.oneshop.network.ApiUrls;
import com.gardatix.chocolate.oneshop.network.PrefManager;
import com.gardatix.chocolate.oneshop.network.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectYourCountryActivity extends AppCompatActivity {

    private RecyclerView countryList;
    private LinearLayout errorLayout;
    /**
     * Assigned from the server response; rows exist only after showCountries, so onCountrySelected
     * reads a filled list.
     */
    List<Country> countries;
    private PrefManager preferences;
    /**
     * Static reference to the application context, assigned only when the list screen is built in
     * onCreate and null before that.
     */
    public static Context appContext=null;

    private void showCountries() {
        CountryAdapter adapter = new CountryAdapter(this, countries);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        countryList.setLayoutManager(layoutManager);
        countryList.setAdapter(adapter);
    }

    public void Onretry(View view) {
        // recreate() destroys and rebuilds the activity, so onCreate runs again and the countries
        // request is sent anew.
        recreate();
        errorLayout.setVisibility(View.GONE);

    }

    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active connection is not enough: Wi-Fi or mobile must also be connected or
        // connecting. A device online only through another transport, such as Ethernet, gets
        // false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiConnection = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileConnection = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            return (mobileConnection != null && mobileConnection.isConnectedOrConnecting()) || (wifiConnection != null && wifiConnection.isConnectedOrConnecting());
        }


        return false;
    }

    public void openErrorPage() {

        // The error page is started without finishing this activity, so Back returns here.
        Intent intent = new Intent(this, ErrorWebActivity.class);
        startActivity(intent);
    }

    public void openMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the picker off the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }

    /**
     * When offline the error page is started and the selection is neither saved nor MainActivity opened.
     */
    public void onCountrySelected(View view) {
        if (!isNetworkAvailable(SelectYourCountryActivity.this)) {
            openErrorPage();
            return;
        }
        // The tapped view sits inside a row, so its containing holder gives that row's adapter
        // position; all three values come from the same entry.
        int countrySelected = countryList.findContainingViewHolder(view).getAdapterPosition();
        int id = countries.get(countrySelected).getId();
        String name = countries.get(countrySelected).getName();
        String displayName = countries.get(countrySelected).getDisplayName();
        // SplashActivity and this onCreate read the name back, and WebviewActivity reads the id
        // and display name.
        preferences.putInt("selected_country_id", id);
        preferences.putString("selected_country_name", name);
        preferences.putString("selected_country_display_name", displayName);
        Answers.getInstance().logCustom(new CustomEvent("Country Selection")
                .putCustomAttribute("Country", displayName).putCustomAttribute("Length", 32));
        openMainPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        preferences = PrefManager.getInstance(this);
        // A null or empty stored name means no country has been chosen yet.
        String countryName = preferences.getString("selected_country_name");
        // There is no return here, so when offline the error page opens and onCreate still goes on
        // to start the request or MainActivity.
        if (!isNetworkAvailable(SelectYourCountryActivity.this)) {
            openErrorPage();

        }
        // Example: a stored name "X" shows the splash layout and forwards at once; a null or ""
        // name builds the list screen.
        if (countryName != null && !countryName.isEmpty()) {
            //There is no need of displaying this page since the country is selected already
            setContentView(R.layout.activity_splash);
            openMainPage();

        }
        else {
            setContentView(R.layout.activity_select_your_country);
            countryList = findViewById(R.id.recyclickview);
            final ProgressBar progressBar = findViewById(R.id.progressbar);
            errorLayout = findViewById(R.id.error);
            this.appContext = getApplicationContext();
            // The GET is built with a form body and headers; the body carries the word
            // "null" for both fields because string concatenation of null gives that text.
            GsonRequest countriesRequest = new GsonRequest(
                    Request.Method.GET,
                    ApiUrls.getCountriesUrl(),
                    CountriesData.class,
                    new Response.Listener<CountriesData>() {
                        @Override
                        public void onResponse(CountriesData response) {
                            // The progress bar is hidden only after the adapter is attached.
                            countries = response.getResult();
                            showCountries();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this once the retries are used up; Onretry later hides
                            // the error layout and rebuilds the screen.
                            progressBar.setVisibility(View.INVISIBLE);
                            errorLayout.setVisibility(View.VISIBLE);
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
            // The timeout starts at 10 s, and each retry adds the current timeout times 1.0. So up
            // to four attempts wait 10, 20, 40 and 80 s, about 150 s in all.
            countriesRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(countriesRequest);
        }
    }
}
