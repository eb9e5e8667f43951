/*
 * Writes both states as LocalDatabase.write gives them. The caller decides which table runs it.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores the user's user state and its unsent state.
 */
final class UserStateWriteTask implements TableTask {
    final User user;

    UserStateWriteTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        // The row is created first, because update changes nothing for a uid that has no row yet.
        UserStateInitTask.createRow(db, user.uid);
        ContentValues values = new ContentValues();
        values.put("state", LocalDatabase.write(user.userState));
        values.put("pending", LocalDatabase.write(user.pendingUserState));
        db.update("userstate", values, "uid = ?", new String[]{user.uid});
    }
}
