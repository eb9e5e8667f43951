/*
 * Menu action that reloads the request log with NetworkManager's spare records, replacing the
 * current adapter, and consumes the click.
 */
package flipboard.gui.debug;

import android.view.MenuItem;

import flipboard.io.NetworkManager;

final class ShowOtherRequestsMenuListener implements MenuItem.OnMenuItemClickListener {
    final RequestLogFragment fragment;

    ShowOtherRequestsMenuListener(RequestLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.fragment.showEntries(NetworkManager.instance.spareRecords);
        return true;
    }
}
