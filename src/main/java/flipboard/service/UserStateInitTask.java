/*
 * Makes sure a userstate row exists for the user's uid.
 */
package flipboard.service;

import android.database.sqlite.SQLiteDatabase;

/**
 * Makes sure the user has a row in the userstate table, which the other userstate tasks update.
 */
final class UserStateInitTask implements TableTask {
    final User user;

    UserStateInitTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        createRow(db, user.uid);
    }

    static void createRow(SQLiteDatabase db, String uid) {
        // Calling it again for an existing uid changes nothing, and the row's refreshTime stays as
        // it was. A new row starts with refreshTime 0.
        db.execSQL("INSERT OR IGNORE INTO userstate (uid, refreshTime) VALUES (?, 0)", new Object[]{uid});
    }
}
