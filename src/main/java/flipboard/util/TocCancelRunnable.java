/*
 * Background cleanup after a cancelled TOC build: a logged-in user loses all sections, any other
 * user is reset, and the manager's state is then persisted.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

final class TocCancelRunnable implements Runnable {
    final FlipboardManager app;
    final TocBuildListener listener;

    TocCancelRunnable(TocBuildListener tocBuildListener, FlipboardManager flipboardManager) {
        this.listener = tocBuildListener;
        this.app = flipboardManager;
    }

    @Override
    public final void run() {
        if (FlipboardManager.instance.getUser().isLoggedIn()) {
            this.app.getUser().removeAllSections();
        } else {
            this.app.resetUser();
        }
        FlipboardManager.instance.persist();
    }
}
