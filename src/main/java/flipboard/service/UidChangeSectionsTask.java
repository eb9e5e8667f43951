/*
 * Runs on the sections table for the uid the user is changing to.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Moves the sections stored for the logged-out uid "0" to the user's new uid, in place of any
 * stored for it before.
 */
final class UidChangeSectionsTask implements TableTask {
    final User user;
    final String uid;

    UidChangeSectionsTask(User user, String uid) {
        this.user = user;
        this.uid = uid;
    }

    @Override
    public void run(SQLiteDatabase db) {
        // The delete has to come first. If it ran after the update, it would also delete the rows
        // just moved to uid.
        db.delete("sections", "uid = ?", new String[]{uid});
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        db.update("sections", values, "uid = ?", new String[]{"0"});
    }
}
