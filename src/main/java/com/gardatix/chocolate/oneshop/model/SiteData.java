package com.gardatix.chocolate.oneshop.model;

import java.util.List;

/**
 * The sites response of one country: {"result": [site, ...]}.
 */
public class SiteData {
    private List<Site> result;

    /**
     * Null when the JSON lacks "result"; MainActivity passes it straight to its adapter.
     */
    public List<Site> getResult() {
        return result;
    }
}
