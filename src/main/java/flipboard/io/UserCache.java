/*
 * Deletes the "user" folder under the given cache folder, depth first.
 */
package flipboard.io;

import java.io.File;

/**
 * Files cached for the signed-in user, in "user" under the app's cache folder.
 */
public final class UserCache {
    public static final UserCache instance = new UserCache();

    private UserCache() {
    }

    /**
     * Drops everything cached for the previous user.
     */
    public void reset(File cacheDir) {
        delete(new File(cacheDir, "user"));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because a folder with contents cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
