/*
 * Updates an existing sections row, matched by uid and remote id, from a Section2. The static
 * values builder gives the common columns, and run adds the items, itemsTime and feed columns when
 * owns is set.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores a section's row; when owns is set, also its items (User.serializeSectionItems) with the
 * time they were saved, and its feed state (Section2.feedBytes).
 */
final class SaveSectionTask implements TableTask {
    final User user;
    final boolean owns;
    final Section2 section;
    final long time;

    SaveSectionTask(User user, boolean owns, Section2 section, long time) {
        this.user = user;
        this.owns = owns;
        this.section = section;
        this.time = time;
    }

    @Override
    public void run(SQLiteDatabase db) {
        ContentValues values = values(section);
        if (owns) {
            values.put("items", User.serializeSectionItems(section));
            values.put("itemsTime", time);
            values.put("feed", section.feedBytes());
        }
        // An update inserts nothing, so a section without a row for this uid and remote id is not
        // stored. Without owns, the items, itemsTime and feed columns keep their stored values.
        db.update("sections", values, "uid = ? AND remoteId = ?", new String[]{user.uid, section.getRemoteId()});
    }

    /**
     * The section's columns but its id and items.
     */
    static ContentValues values(Section2 section) {
        ContentValues values = new ContentValues();
        values.put("title", section.getTitle());
        values.put("service", section.getService());
        values.put("alternateId", section.getAlternateId());
        values.put("position", section.getPosition());
        // Booleans are stored as 1 or 0.
        values.put("needsLogin", section.needsLogin() ? 1 : 0);
        values.put("placeholder", section.isPlaceholder() ? 1 : 0);
        return values;
    }
}
