/*
 * Menu action that reloads the request log with NetworkManager's active records and returns true
 * to mark the click handled.
 */
package flipboard.gui.debug;

import android.view.MenuItem;

import flipboard.io.NetworkManager;

final class ShowApiRequestsMenuListener implements MenuItem.OnMenuItemClickListener {
    final RequestLogFragment fragment;

    ShowApiRequestsMenuListener(RequestLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.fragment.showEntries(NetworkManager.instance.activeRecords);
        return true;
    }
}
