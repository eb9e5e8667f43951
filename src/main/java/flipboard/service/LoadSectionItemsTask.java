/*
 * Loads one section's stored items and feed state from its row in the sections table, then logs
 * how long it took from startTime.
 */
package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads a section's stored items and feed state into it; startTime is when the caller asked, for
 * the log.
 */
final class LoadSectionItemsTask implements TableTask {
    final User user;
    final Section2 section;
    final long startTime;

    LoadSectionItemsTask(User user, Section2 section, long startTime) {
        this.user = user;
        this.section = section;
        this.startTime = startTime;
    }

    @Override
    public void run(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT items, feed FROM sections WHERE uid = ? AND remoteId = ?", new String[]{user.uid, section.getRemoteId()})) {
            // Only the first matching row is read. With no row, or with no readable items, the
            // section is left unchanged.
            FeedItem[] items = c.moveToFirst() ? LocalDatabase.read(c.getBlob(0), FeedItem[].class) : null;
            if (items != null) {
                // Feed state is read only when items were found.
                section.readFeed(c.getBlob(1));
                // The items are copied into an ArrayList because Arrays.asList gives a fixed-size
                // list.
                section.setItems(new ArrayList<>(Arrays.asList(items)));
                section.setDirty(false);
                // The time logged is measured from startTime, so it includes any wait before this
                // task ran.
                User.log.info("read %d items of %s in %d ms", items.length, section, System.currentTimeMillis() - startTime);
            }
        }
    }
}
