/*
 * Callback pair for RemoteFile. onLoaded gets the bytes and whether they changed, and onLoadFailed
 * gets the file name when the fetch threw. RemoteFile passes its name as url.
 */
package flipboard.service;

import java.io.IOException;

/**
 * Hears about the loads of a remote file (see FlipboardManager.addFileListener).
 */
public interface RemoteFileListener {
    /**
     * The file was loaded; modified is false when its content is the one known before. A listener
     * that can't read the content says so with an IOException.
     */
    void onLoaded(String url, byte[] response, boolean modified) throws IOException;

    void onLoadFailed(String url);

    void onMaintenance(String url);
}
