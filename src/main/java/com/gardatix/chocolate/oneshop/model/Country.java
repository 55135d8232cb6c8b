package com.gardatix.chocolate.oneshop.model;

/**
 * One country of the shop API's list; Gson fills the fields from the server's JSON.
 */
public class Country {
    /**
     * Gson fills these private fields directly; absent keys leave null strings and id 0.
     */
    private int id;
    private String name;
    private String displayName;
    private String flagUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFlagUrl() {
        return flagUrl;
    }
}
