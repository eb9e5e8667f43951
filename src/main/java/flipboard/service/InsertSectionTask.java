/*
 * Writes one section row for the user into the local database, replacing any row with the same uid
 * and remoteId. The base columns come from SaveSectionTask.values, and the item columns are added
 * only when hasData is set.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores a section the user just got, with its items when it came with some. With updateAndInit
 * a section without items is marked for refresh. The tag of the screen it was added from is not
 * stored.
 */
final class InsertSectionTask implements TableTask {
    final User user;
    final Section2 section;
    final boolean hasData;
    final boolean updateAndInit;

    InsertSectionTask(User user, Section2 section, boolean hasData, boolean updateAndInit, String fromTag) {
        this.user = user;
        this.section = section;
        this.hasData = hasData;
        this.updateAndInit = updateAndInit;
    }

    @Override
    public void run(SQLiteDatabase db) {
        String[] key = {user.uid, section.getRemoteId()};
        // The sections table has no key, so deleting first keeps one row per user and section.
        db.delete("sections", "uid = ? AND remoteId = ?", key);
        ContentValues values = SaveSectionTask.values(section);
        values.put("uid", user.uid);
        values.put("remoteId", section.getRemoteId());
        // Without hasData, the items, itemsTime and feed columns stay empty, so
        // LoadSectionItemsTask later finds no items for this section.
        if (hasData) {
            values.put("items", User.serializeSectionItems(section));
            values.put("itemsTime", System.currentTimeMillis());
            values.put("feed", section.feedBytes());
        }
        db.insert("sections", null, values);
        // The refresh flag is set only after the row is stored.
        if (updateAndInit && !hasData) {
            section.setNeedsRefresh(true);
        }
    }
}
