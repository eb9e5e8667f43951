/*
 * Database task that deletes the section rows matching the user's uid and the section's remote id.
 * Copies of the same section held by other users stay.
 */
package flipboard.service;

import android.database.sqlite.SQLiteDatabase;

/**
 * Removes a section, with its items, from the store.
 */
final class DeleteSectionTask implements TableTask {
    final User user;
    final Section2 section;

    DeleteSectionTask(User user, Section2 section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public void run(SQLiteDatabase db) {
        db.delete("sections", "uid = ? AND remoteId = ?", new String[]{user.uid, section.getRemoteId()});
    }
}
