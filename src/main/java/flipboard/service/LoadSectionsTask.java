/*
 * Rebuilds the user's sections from the sections table. It creates a Section2 for each row, sets
 * its flags, attaches User.sectionListener and adds it to the caller's list. Once every row is
 * read, it swaps that list in as User.sections. Items are not read here.
 */
package flipboard.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the user's stored sections, in position order, into loaded and makes them the user's
 * sections; their items are read when needed (User.loadSectionItems). The stored cover stories
 * become the user's cover stories. With refreshDue every section is marked for refresh.
 */
final class LoadSectionsTask implements TableTask {
    final User user;
    final List<Section2> loaded;
    final boolean refreshDue;

    LoadSectionsTask(User user, List<Section2> loaded, boolean refreshDue) {
        this.user = user;
        this.loaded = loaded;
        this.refreshDue = refreshDue;
    }

    @Override
    public void run(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT remoteId, title, service, alternateId, position, needsLogin, placeholder FROM sections WHERE uid = ? ORDER BY position", new String[]{user.uid})) {
            while (c.moveToNext()) {
                // Columns 0 to 3 are remoteId, title, service and alternateId, in the order the
                // query selects them.
                Section2 section = new Section2(c.getString(0), c.getString(1), c.getString(2), c.getString(3), false);
                section.setPosition(c.getInt(4));
                section.setNeedsLogin(c.getInt(5) != 0);
                section.setPlaceholder(c.getInt(6) != 0);
                // Every loaded section gets the same refresh flag, so with refreshDue false all of
                // them are marked as not needing a refresh.
                section.setNeedsRefresh(refreshDue);
                // If several rows are local-only, the last one read becomes User.coverStories.
                if (section.isLocalOnly()) {
                    user.coverStories = section;
                }
                section.addObserver(user.sectionListener);
                loaded.add(section);
            }
        }
        // loaded is appended to, not cleared, and User.sections is replaced in one assignment
        // after all rows are read.
        user.sections = new CopyOnWriteArrayList<>(loaded);
    }
}
