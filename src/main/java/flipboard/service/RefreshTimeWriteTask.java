/*
 * Writes user.lastRefreshTime into the refreshTime column of the user's userstate row.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores when the user's sections were last refreshed.
 */
final class RefreshTimeWriteTask implements TableTask {
    final User user;

    RefreshTimeWriteTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        // The update only alters an existing row, so createRow is called first for user.uid.
        UserStateInitTask.createRow(db, user.uid);
        ContentValues values = new ContentValues();
        values.put("refreshTime", user.lastRefreshTime);
        db.update("userstate", values, "uid = ?", new String[]{user.uid});
    }
}
