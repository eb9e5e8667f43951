/*
 * Keeps one server file's bytes in memory and in a same-named file in the cache folder. The
 * constructor seeds content from the cached copy, so getContent has the previous bytes before any
 * load. load fetches through the Flap, rewrites the cache only when the bytes changed, then calls
 * each listener. Loads are serialized by the object's lock, while readers of the volatile content
 * need none.
 */
package flipboard.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A file the server serves (e.g. "config.json"), kept in the cache folder so that the last loaded
 * content is there from the start. Its listeners hear of each load.
 */
public final class RemoteFile {
    final String name;
    private final File cacheFile;
    /**
     * Copy-on-write, so load can walk the listeners while others are added or removed, even from
     * inside a callback.
     */
    private final List<RemoteFileListener> listeners = new CopyOnWriteArrayList<>();
    private volatile byte[] content;

    RemoteFile(String name, File cacheDir) {
        this.name = name;
        this.cacheFile = new File(cacheDir, name);
        if (cacheFile.exists()) {
            try {
                content = Files.readAllBytes(cacheFile.toPath());
            } catch (IOException e) {
                User.log.warning("cannot read cached %s: %s", name, e);
            }
        }
    }

    /**
     * The last loaded content, null before the first load.
     */
    byte[] getContent() {
        return content;
    }

    void addListener(RemoteFileListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RemoteFileListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the file from the server, keeps it and tells the listeners. Blocks while it loads.
     */
    synchronized void load() {
        byte[] loaded;
        try {
            loaded = FlipboardManager.instance.getFlap().fetchFile(name);
        } catch (IOException e) {
            User.log.warning("cannot load %s: %s", name, e);
            for (RemoteFileListener listener : listeners) {
                listener.onLoadFailed(name);
            }
            return;
        }
        // Arrays.equals of null against bytes is false, so a first load without a cached copy
        // counts as modified.
        boolean modified = !Arrays.equals(loaded, content);
        content = loaded;
        if (modified) {
            try {
                // Only changed bytes are written. A failed write is only logged, and the listeners
                // still get the new bytes.
                Files.write(cacheFile.toPath(), loaded);
            } catch (IOException e) {
                User.log.warning("cannot cache %s: %s", name, e);
            }
        }
        for (RemoteFileListener listener : listeners) {
            try {
                listener.onLoaded(name, loaded, modified);
            } catch (IOException e) {
                // One listener's IOException is logged and the remaining listeners are still
                // called.
                User.log.warning("a listener cannot read %s: %s", name, e);
            }
        }
    }
}
