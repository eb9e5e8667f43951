/*
 * Callers hand it to withTable for the named table.
 */
package flipboard.service;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work on a table of the local database (see FlipboardManager.withTable).
 */
public interface TableTask {
    void run(SQLiteDatabase db);
}
