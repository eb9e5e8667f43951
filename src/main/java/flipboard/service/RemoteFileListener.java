package flipboard.service;

/**
 * Hears about the loads of a remote file (see FlipboardManager.addFileListener).
 */
public interface RemoteFileListener {
    /**
     * The file was loaded; modified is false when its content is the one known before.
     */
    void onLoaded(String url, byte[] response, boolean modified);

    void onLoadFailed(String url);

    void onMaintenance(String url);
}
