/*
 * Writes the user's pending state, serialized by LocalDatabase.write, into the pending column of
 * the user's userstate row.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores the user state not yet pushed to the server (none once it was pushed), so that it is
 * pushed after a restart.
 */
final class PendingStateWriteTask implements TableTask {
    final User user;

    PendingStateWriteTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        // db.update only changes rows that exist and never inserts, so createRow is called first
        // for user.uid.
        UserStateInitTask.createRow(db, user.uid);
        ContentValues values = new ContentValues();
        values.put("pending", LocalDatabase.write(user.pendingUserState));
        db.update("userstate", values, "uid = ?", new String[]{user.uid});
    }
}
