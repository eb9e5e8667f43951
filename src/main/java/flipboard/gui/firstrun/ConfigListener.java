/*
 * Listens to the config.json remote file for a FirstRunView. On every load it posts a
 * ConfigUpdateTask to the main thread so the category hint text is refreshed. Failures and
 * maintenance are ignored.
 */
package flipboard.gui.firstrun;

import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;

final class ConfigListener implements RemoteFileListener {
    final FirstRunView owner;

    ConfigListener(FirstRunView owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoaded(String url, byte[] response, boolean modified) {
        FlipboardManager.instance.postOnMainThread(new ConfigUpdateTask(this));
    }

    @Override
    public final void onLoadFailed(String url) {
    }

    @Override
    public final void onMaintenance(String url) {
    }
}
