/*
 * Connects one FileCallback to one RemoteFile as that file's listener. start reports the start,
 * hands over any kept content marked not fresh, then registers and loads, so fresh content always
 * follows the kept. Each delivery reads the volatile callback once into a local, so a removal on
 * another thread stops later deliveries without a race between the null check and the call. A
 * callback that throws IOException on content gets onFileFailed instead.
 */
package flipboard.service;

import java.io.IOException;

/**
 * One callback's load of a server file (see FlipboardManager.loadFile): it passes on the file's
 * content, kept and fresh, and each later load of the file until the callback is removed.
 */
public final class FileRequest implements RemoteFileListener {
    final RemoteFile file;
    /**
     * volatile so a removal made on another thread is seen by the listener methods.
     */
    private volatile FileCallback callback;

    FileRequest(RemoteFile file, FileCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    /**
     * Gives the kept content, then loads the file from the server. Blocks while it loads.
     */
    void start() {
        FileCallback current = callback;
        // A callback removed before start means nothing is reported and no load begins.
        if (current == null) {
            return;
        }
        current.onFileStarted(file.name);
        byte[] kept = file.getContent();
        if (kept != null) {
            deliver(current, kept, false);
        }
        // Registered before load is called, so the result of this load reaches onLoaded.
        file.addListener(this);
        file.load();
    }

    /**
     * The callback hears nothing more of the file.
     */
    public void removeCallback(FileCallback callback) {
        // Only the callback this request holds can remove it; any other callback is ignored.
        if (this.callback == callback) {
            this.callback = null;
            file.removeListener(this);
        }
    }

    @Override
    public void onLoaded(String url, byte[] response, boolean modified) {
        FileCallback current = callback;
        if (current != null) {
            deliver(current, response, true);
        }
    }

    @Override
    public void onLoadFailed(String url) {
        FileCallback current = callback;
        if (current != null) {
            current.onFileFailed(url);
        }
    }

    @Override
    public void onMaintenance(String url) {
        // Maintenance reaches the callback as a plain failure.
        onLoadFailed(url);
    }

    private void deliver(FileCallback current, byte[] data, boolean fresh) {
        try {
            current.onFileLoaded(file.name, data, fresh);
        } catch (IOException e) {
            // A failure here becomes onFileFailed, so the callback hears of it even though the
            // file itself loaded.
            User.log.warning("%s not taken: %s", file.name, e);
            current.onFileFailed(file.name);
        }
    }
}
