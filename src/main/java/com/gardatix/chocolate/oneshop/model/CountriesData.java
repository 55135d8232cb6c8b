package com.gardatix.chocolate.oneshop.model;

import java.util.List;

/**
 * The countries response: {"result": [country, ...]}.
 */
public class CountriesData {
    private List<Country> result;

    /**
     * Null when the JSON lacks "result"; Gson leaves missing fields unset.
     */
    public List<Country> getResult() {
        return result;
    }
}
