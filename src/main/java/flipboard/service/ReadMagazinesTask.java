/*
 * Reads one uid's magazines rows in position order. Each decoded magazine goes into one of the two
 * caller-owned lists by its contributor flag. Both lists are appended to, not cleared.
 */
package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import flipboard.model.Magazine;

import java.util.List;

/**
 * Reads the user's stored magazines, in order: those the user contributes to into contributor,
 * the user's own into own.
 */
final class ReadMagazinesTask implements TableTask {
    final User user;
    final List<Magazine> contributor;
    final List<Magazine> own;

    ReadMagazinesTask(User user, List<Magazine> contributor, List<Magazine> own) {
        this.user = user;
        this.contributor = contributor;
        this.own = own;
    }

    @Override
    public void run(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT contributor, data FROM magazines WHERE uid = ? ORDER BY position", new String[]{user.uid})) {
            while (c.moveToNext()) {
                // A row that LocalDatabase.read returns null for is skipped. The others keep their
                // position order within each list.
                Magazine magazine = LocalDatabase.read(c.getBlob(1), Magazine.class);
                if (magazine != null) {
                    (c.getInt(0) != 0 ? contributor : own).add(magazine);
                }
            }
        }
    }
}
