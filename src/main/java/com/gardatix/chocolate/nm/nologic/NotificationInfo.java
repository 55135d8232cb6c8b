/*
 * Holds one notification's text fields, identity and read state. Equality uses only key, title,
 * text and ticker text, so two posts of one notification with new text are unequal, while
 * differences in the other fields are ignored.
 */
package com.gardatix.chocolate.nm.nologic;

import android.app.PendingIntent;

import java.util.Objects;

/**
 * One notification as the chat head stores and shows it.
 */
public class NotificationInfo {
    public String tickerText;
    public String title;
    public String titleBig;
    public String text;
    public String subText;
    public String infoText;
    public String summaryText;
    public String bigText;
    public String packageName;
    public String tag;
    public String key;
    public String extraLines;
    public int id;
    public long postTime;
    /**
     * New instances start unread (1), the same flag the database's is_unread column holds.
     */
    public int unread = 1;
    public PendingIntent contentIntent;

    /** The same notification with the same content. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationInfo)) {
            return false;
        }
        NotificationInfo other = (NotificationInfo) o;
        return Objects.equals(key, other.key) && Objects.equals(title, other.title)
                && Objects.equals(text, other.text) && Objects.equals(tickerText, other.tickerText);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects share a hash in sets
        // and maps.
        return Objects.hash(key, title, text, tickerText);
    }

    @Override
    public String toString() {
        return packageName + " " + key + " " + title;
    }
}
