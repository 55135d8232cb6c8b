/*
 * Stand-in for a Crashlytics custom event (com.crashlytics.android.a.m): a name and its attributes.
 */
package com.crashlytics.android.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class m {
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public m(String name) {
        this.name = name;
    }

    public m a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public m a(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
