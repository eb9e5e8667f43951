/*
 * Deletes each given account from the user's in-memory map and from its accounts row, then
 * notifies the user's observers.
 */
package flipboard.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Removes accounts from the user and from the store; the user's observers hear ACCOUNT_REMOVED
 * with each account it had, and USER_UPDATED.
 */
final class RemoveAccountsTask implements TableTask {
    final User user;
    final List<Account> accounts;

    RemoveAccountsTask(User user, List<Account> accounts) {
        this.user = user;
        this.accounts = accounts;
    }

    @Override
    public void run(SQLiteDatabase db) {
        for (Account account : accounts) {
            String key = account.getKey();
            // The row is deleted even for a key the map lacked, but ACCOUNT_REMOVED goes out only
            // for keys the map held.
            boolean removed = user.accounts.remove(key) != null;
            db.delete("accounts", "uid = ? AND accountKey = ?", new String[]{user.uid, key});
            if (removed) {
                user.notifyObservers(FlipboardEvent.ACCOUNT_REMOVED, account);
            }
        }
        // One USER_UPDATED per non-empty list, even when no key was in the map.
        if (!accounts.isEmpty()) {
            user.notifyObservers(FlipboardEvent.USER_UPDATED, null);
        }
    }
}
