/*
 * Opens and upgrades the local SQLite file and turns stored model blobs back into objects. read
 * parses a blob with JsonParser, and write produces one with ItemArchiveWriter. Both give null
 * rather than throwing on an IOException, so callers must handle missing models.
 */
package flipboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonParser;

import java.io.IOException;

/**
 * The app's local store. Rows belong to a user by uid; models are kept as JSON blobs.
 */
final class LocalDatabase extends SQLiteOpenHelper {

    LocalDatabase(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing files.
        super(context, "local.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New databases already include the feed column, so onUpgrade only has to add it to files
        // created at version 1.
        db.execSQL("CREATE TABLE sections (uid TEXT, remoteId TEXT, title TEXT, service TEXT, alternateId TEXT, position INTEGER, needsLogin INTEGER, placeholder INTEGER, items BLOB, itemsTime INTEGER, feed BLOB)");
        db.execSQL("CREATE TABLE accounts (uid TEXT, accountKey TEXT, magazine INTEGER, data BLOB)");
        // Only userstate has a key. Section rows are kept unique by deleting before inserting.
        db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, pending BLOB, refreshTime INTEGER)");
        db.execSQL("CREATE TABLE magazines (uid TEXT, contributor INTEGER, position INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 stores a section's feed state (Section2.feedBytes) beside its items.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE sections ADD COLUMN feed BLOB");
        }
    }

    /**
     * A model read back from a blob; null for no blob or one that can't be read.
     */
    static <T> T read(byte[] data, Class<T> type) {
        if (data == null) {
            return null;
        }
        try {
            // Only IOException is caught, so any other exception from parsing reaches the caller.
            return new JsonParser(data).parse(type);
        } catch (IOException e) {
            User.log.warning("cannot read stored %s: %s", type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Counterpart of read: a null value or a failed write gives a null blob, which read turns back
     * into null.
     */
    static byte[] write(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return ItemArchiveWriter.toBytes(value);
        } catch (IOException e) {
            User.log.warning("cannot store %s: %s", value, e);
            return null;
        }
    }
}
