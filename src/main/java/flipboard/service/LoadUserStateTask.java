/*
 * Restores the user's state fields from the userstate table.
 */
package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.model.UsageSectionState;

/**
 * Reads the user's stored user state, unsent state and last refresh time.
 */
final class LoadUserStateTask implements TableTask {
    final User user;

    LoadUserStateTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT state, pending, refreshTime FROM userstate WHERE uid = ?", new String[]{user.uid})) {
            // uid is the table's primary key, so there is at most one row. With no row, the fields
            // keep their current values.
            if (c.moveToFirst()) {
                user.userState = LocalDatabase.read(c.getBlob(0), UsageSectionState.class);
                // Either blob can come back as null through LocalDatabase.read.
                user.pendingUserState = LocalDatabase.read(c.getBlob(1), UsageSectionState.class);
                user.lastRefreshTime = c.getLong(2);
            }
        }
    }
}
