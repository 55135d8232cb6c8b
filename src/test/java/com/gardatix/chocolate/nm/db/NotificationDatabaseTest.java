/*
 * Tests NotificationDatabase against the Robolectric application context. Rows are written
 * straight into the notifications table, then read, marked, updated and deleted through the
 * database's own methods. Throughout, the static ChatHeadService.notificationCount is checked
 * against the unread total. A second test checks that the block and disable lists are kept apart,
 * and that blocking one package twice leaves a single entry.
 */
package com.gardatix.chocolate.nm.db;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.gardatix.chocolate.nm.nologic.NotificationInfo;
import com.gardatix.chocolate.nm.services.ChatHeadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDatabaseTest {
    private final NotificationDatabase db = new NotificationDatabase(RuntimeEnvironment.getApplication());

    /**
     * Writes an unread row directly with SQL insert, skipping the class's own add path. It returns
     * a NotificationInfo that carries only the key, which is enough for later calls to address
     * that row.
     */
    private NotificationInfo insert(String key, long time) {
        ContentValues values = new ContentValues();
        values.put("notification_key", key);
        values.put("notification_title", "t" + key);
        values.put("post_time", time);
        values.put("is_unread", 1);
        db.getWritableDatabase().insert("notifications", null, values);
        NotificationInfo info = new NotificationInfo();
        info.key = key;
        return info;
    }

    @Test
    public void unreadCountFollowsReadAndDelete() {
        NotificationInfo a = insert("a", 1);
        insert("b", 2);
        NotificationInfo c = insert("c", 3);
        assertEquals(3, db.getAll().size());
        assertEquals(3, ChatHeadService.notificationCount);

        // After update(a, false) and markRead(c), only b is unread. The count drops from 3 to 1,
        // and b must sort ahead of the read rows.
        db.update(a, false);
        db.markRead(c);
        List<NotificationInfo> all = db.getAll();
        assertEquals("unread first, newest first", "b", all.get(0).key);
        assertEquals(0, all.get(1).unread);
        assertEquals(1, ChatHeadService.notificationCount);

        // The test expects update(a, true) followed by deleting b to leave one row and no unread
        // ones.
        db.update(a, true);
        db.deleteByKey("b");
        assertEquals(1, db.getAll().size());
        assertEquals(0, ChatHeadService.notificationCount);
        db.deleteAll();
        assertTrue(db.getAll().isEmpty());
    }

    @Test
    public void blockAndDisableTablesAreSeparate() {
        db.blockApp("x");
        // Second call for the same package; the size check below expects no duplicate entry.
        db.blockApp("x");
        db.disableApp("y");
        assertEquals(1, db.getBlockedApps().size());
        assertTrue(db.getBlockedApps().containsKey("x"));
        assertFalse(db.getDisabledApps().containsKey("x"));
        db.unblockApp("x");
        db.enableApp("y");
        assertTrue(db.getBlockedApps().isEmpty());
        assertTrue(db.getDisabledApps().isEmpty());
        db.close();
    }
}
