/*
 * Replaces the uid's own-magazine rows with the list. Each magazine is serialized with its index
 * as position, the order ReadMagazinesTask reads them back in.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import flipboard.model.Magazine;

import java.util.List;

/**
 * Stores the list as the user's own magazines, in its order. The store keeps no save time, so
 * saveTime changes nothing.
 */
final class SaveMagazinesTask implements TableTask {
    final User user;
    final List<Magazine> magazines;

    SaveMagazinesTask(User user, boolean saveTime, List<Magazine> magazines) {
        this.user = user;
        this.magazines = magazines;
    }

    @Override
    public void run(SQLiteDatabase db) {
        // Only contributor = 0 rows are deleted, so contributor magazines stay. An empty list just
        // clears the own ones.
        db.delete("magazines", "uid = ? AND contributor = 0", new String[]{user.uid});
        for (int i = 0; i < magazines.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("uid", user.uid);
            values.put("contributor", 0);
            values.put("position", i);
            values.put("data", LocalDatabase.write(magazines.get(i)));
            db.insert("magazines", null, values);
        }
    }
}
