/*
 * Database task that records an account both in the user's in-memory map and in the accounts
 * table, then notifies the user's observers. Any row with the same uid and key is deleted before
 * the insert, so rewriting an account replaces its row instead of adding a second one.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adds or replaces one of the user's accounts and stores it. The sections of the service of a new
 * account are refreshed, and the user's observers hear ACCOUNT_ADDED with it, and USER_UPDATED.
 */
final class AddAccountTask implements TableTask {
    final User user;
    final Account account;

    AddAccountTask(User user, Account account) {
        this.user = user;
        this.account = account;
    }

    @Override
    public void run(SQLiteDatabase db) {
        String key = account.getKey();
        // put returns the previous value, so null means the key was new; a replaced account skips
        // the section refresh and ACCOUNT_ADDED.
        boolean isNew = user.accounts.put(key, account) == null;
        db.delete("accounts", "uid = ? AND accountKey = ?", new String[]{user.uid, key});
        ContentValues values = new ContentValues();
        values.put("uid", user.uid);
        values.put("accountKey", key);
        // Stored as 1 or 0 because SQLite has no boolean column type.
        values.put("magazine", account.magazineAccount ? 1 : 0);
        values.put("data", LocalDatabase.write(account.info));
        db.insert("accounts", null, values);
        if (isNew) {
            user.updateSectionsForAccount(account);
            user.notifyObservers(FlipboardEvent.ACCOUNT_ADDED, account);
        }
        // Sent for new and replaced accounts alike.
        user.notifyObservers(FlipboardEvent.USER_UPDATED, account);
    }
}
