/*
 * Fills User.accounts from the accounts table, one entry per accountKey, with each row's data blob
 * read as a UsageSection.
 */
package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.model.UsageSection;

/**
 * Reads the user's stored accounts into User.accounts.
 */
final class LoadAccountsTask implements TableTask {
    final User user;

    LoadAccountsTask(User user) {
        this.user = user;
    }

    @Override
    public void run(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT accountKey, magazine, data FROM accounts WHERE uid = ?", new String[]{user.uid})) {
            while (c.moveToNext()) {
                // A row whose blob is missing or can't be read is skipped. A nonzero magazine
                // column becomes true.
                UsageSection info = LocalDatabase.read(c.getBlob(2), UsageSection.class);
                if (info != null) {
                    user.accounts.put(c.getString(0), new Account(info, c.getInt(1) != 0));
                }
            }
        }
    }
}
