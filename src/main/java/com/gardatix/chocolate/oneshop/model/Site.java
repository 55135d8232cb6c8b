package com.gardatix.chocolate.oneshop.model;

/**
 * One shop site; searchUrl holds "apzlabsearch" where the search term goes, sfix is appended to followed
 * links. searchUrl and dealsUrl are null for a site without search or deals.
 */
public class Site {
    private String name;
    private String displayName;
    private String logoUrl;
    /**
     * Opened when no search runs, including a typed term on a site without searchUrl.
     */
    private String url;
    private String searchUrl;
    /**
     * The Deals row opens the first site, in list order, whose dealsUrl is not null.
     */
    private String dealsUrl;
    /**
     * Passed to WebviewActivity as the "sFix" extra for every row.
     */
    private String sfix;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getDealsUrl() {
        return dealsUrl;
    }

    public void setDealsUrl(String dealsUrl) {
        this.dealsUrl = dealsUrl;
    }

    public String getSfix() {
        return sfix;
    }

    public void setSfix(String sfix) {
        this.sfix = sfix;
    }
}
