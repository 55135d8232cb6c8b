package com.gardatix.chocolate.oneshop.network;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * The shop API's addresses, and the analytics event of an opened site.
 */
public class ApiUrls {
    /** The API's base address, a setting: a run or test points it at its server (here the stub on 127.0.0.1). */
    public static String baseUrl = "http://127.0.0.1:8080/";

    public static String getCountriesUrl() {
        return baseUrl + "countries";
    }

    public static String getSitesUrl(int countryId) {
        return baseUrl + "sites/" + countryId;
    }

    public static void logSiteOpen(String country, String url) {
        Answers.getInstance().logCustom(new CustomEvent("Site Open").putCustomAttribute("Country", country).putCustomAttribute("Url", url));
    }
}
