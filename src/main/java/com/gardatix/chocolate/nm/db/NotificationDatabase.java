/*
 * Keeps the chat head's notifications and two package lists in one SQLite file at schema version
 * 1. The block and disable tables hold only a primary-key package name; they are written with
 * replace-on-conflict and read back as a map whose keys are the packages and whose values are all
 * 1, so callers test membership with containsKey. getAll turns every notification row into a
 * NotificationInfo and also writes the unread total into ChatHeadService.notificationCount. The
 * mark-read and delete methods select rows by notification key, so all rows sharing a key change
 * together.
 */
package com.gardatix.chocolate.nm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.services.ChatHeadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat head's stored notifications, and the packages the user blocked (left alone) or
 * disabled (cancelled without a head).
 */
public class NotificationDatabase extends SQLiteOpenHelper {
    private static final String NOTIFICATIONS = "notifications";
    private static final String BLOCK = "table_block_apps";
    private static final String DISABLE = "table_disable_apps";

    public NotificationDatabase(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAll reads these column names by name through getColumnIndex, so renaming a column
        // means changing it in both places.
        db.execSQL("create table " + NOTIFICATIONS + " (_id integer primary key autoincrement, id integer,"
                + " notification_key text, POSTS_COLUMN_KEY_TWO text, notification_tag text, ticker_text text,"
                + " notification_title text, notification_title_big text, notification_text text,"
                + " notification_subText text, notification_infoText text, notification_summaryText text,"
                + " notification_bigText text, package_name text, post_time integer,"
                + " POSTS_COLUMN_EXTRA_LINESsd text, is_unread integer)");
        // The primary key allows one row per package; a second insert of the same name is resolved
        // by addPackage's CONFLICT_REPLACE instead of failing.
        db.execSQL("create table " + BLOCK + " (package_name text primary key)");
        db.execSQL("create table " + DISABLE + " (package_name text primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void blockApp(String packageName) {
        addPackage(BLOCK, packageName);
    }

    public void unblockApp(String packageName) {
        // Removing a package that is not listed deletes zero rows and is not an error.
        getWritableDatabase().delete(BLOCK, "package_name = ?", new String[]{packageName});
    }

    public Map<String, Integer> getBlockedApps() {
        return packages(BLOCK);
    }

    public void disableApp(String packageName) {
        addPackage(DISABLE, packageName);
    }

    public void enableApp(String packageName) {
        getWritableDatabase().delete(DISABLE, "package_name = ?", new String[]{packageName});
    }

    public Map<String, Integer> getDisabledApps() {
        return packages(DISABLE);
    }

    private void addPackage(String table, String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        // CONFLICT_REPLACE makes blocking or disabling repeatable: adding a package that is
        // already listed still leaves a single row.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private Map<String, Integer> packages(String table) {
        Map<String, Integer> map = new HashMap<>();
        // A null selection reads every row; an empty table gives an empty map, not null.
        Cursor c = getReadableDatabase().query(table, new String[]{"package_name"}, null, null, null, null, null);
        while (c.moveToNext()) {
            // The value 1 carries nothing; only the key set matters.
            map.put(c.getString(0), 1);
        }
        c.close();
        return map;
    }

    /** Every stored notification, unread first, newest first; also sets the head's unread count. */
    public ArrayList<NotificationInfo> getAll() {
        ArrayList<NotificationInfo> list = new ArrayList<>();
        // Unread rows (is_unread 1) come before read ones (0), newest post_time first within each
        // group; rows unread at 100, read at 300 and unread at 200 come back as 200, 100, 300.
        Cursor c = getReadableDatabase().query(NOTIFICATIONS, null, null, null, null, null,
                "is_unread desc, post_time desc");
        int unread = 0;
        while (c.moveToNext()) {
            NotificationInfo info = new NotificationInfo();
            info.id = c.getInt(c.getColumnIndex("id"));
            info.key = c.getString(c.getColumnIndex("notification_key"));
            info.tag = c.getString(c.getColumnIndex("notification_tag"));
            info.tickerText = c.getString(c.getColumnIndex("ticker_text"));
            info.title = c.getString(c.getColumnIndex("notification_title"));
            info.titleBig = c.getString(c.getColumnIndex("notification_title_big"));
            info.text = c.getString(c.getColumnIndex("notification_text"));
            info.subText = c.getString(c.getColumnIndex("notification_subText"));
            info.infoText = c.getString(c.getColumnIndex("notification_infoText"));
            info.summaryText = c.getString(c.getColumnIndex("notification_summaryText"));
            info.bigText = c.getString(c.getColumnIndex("notification_bigText"));
            info.packageName = c.getString(c.getColumnIndex("package_name"));
            info.postTime = c.getLong(c.getColumnIndex("post_time"));
            info.extraLines = c.getString(c.getColumnIndex("POSTS_COLUMN_EXTRA_LINESsd"));
            info.unread = c.getInt(c.getColumnIndex("is_unread"));
            // Summing the flag counts the unread rows while flags are 0 or 1; rows with flags 1,
            // 0, 1 give 2.
            unread += info.unread;
            list.add(info);
        }
        c.close();
        // The count is overwritten on each call, so it matches the table only as of the latest
        // getAll, not later marks or deletes.
        ChatHeadService.notificationCount = unread;
        return list;
    }

    public void markRead(NotificationInfo info) {
        markReadByKey(info.key);
    }

    /** Deletes the notification's rows when deleteOnRead, else marks them read. */
    public void update(NotificationInfo info, boolean deleteOnRead) {
        if (deleteOnRead) {
            deleteByKey(info.key);
        } else {
            markReadByKey(info.key);
        }
    }

    public void markReadByKey(String key) {
        ContentValues values = new ContentValues();
        values.put("is_unread", 0);
        getWritableDatabase().update(NOTIFICATIONS, values, "notification_key = ?", new String[]{String.valueOf(key)});
    }

    public void deleteByKey(String key) {
        getWritableDatabase().delete(NOTIFICATIONS, "notification_key = ?", new String[]{String.valueOf(key)});
    }

    public void deleteAll() {
        // Clears only the notifications; the blocked and disabled lists stay.
        getWritableDatabase().delete(NOTIFICATIONS, null, null);
    }
}
