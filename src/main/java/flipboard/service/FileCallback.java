/*
 * Callback for loads of a server file. onFileStarted comes first, then loaded content, kept and
 * then fresh, or a failure. An IOException thrown from onFileLoaded is turned into onFileFailed by
 * FileRequest.
 */
package flipboard.service;

import java.io.IOException;

/**
 * Hears about a file loaded from the server for it (see FlipboardManager.loadFile).
 */
public interface FileCallback {
    /**
     * The file's content: freshData is false for the content kept from an earlier load, true for
     * what the server gave now. Content the callback can't read throws, which counts as a failed
     * load.
     */
    void onFileLoaded(String url, byte[] data, boolean freshData) throws IOException;

    void onFileStarted(String url);

    void onFileFailed(String url);
}
