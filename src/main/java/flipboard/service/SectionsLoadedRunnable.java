/*
 * Runs once the stored sections were read, with loaded holding what was read. refreshDue is
 * decided by the caller.
 */
package flipboard.service;

import java.util.List;

/**
 * Runs after the user's stored sections were read: the TOC counts as loaded, the user's observers
 * hear of the sections and, when a refresh is due, the stored sections are refreshed.
 */
final class SectionsLoadedRunnable implements Runnable {
    final User user;
    final FlipboardManager manager;
    final List<Section2> loaded;
    final boolean refreshDue;

    SectionsLoadedRunnable(User user, FlipboardManager manager, List<Section2> loaded, boolean refreshDue) {
        this.user = user;
        this.manager = manager;
        this.loaded = loaded;
        this.refreshDue = refreshDue;
    }

    @Override
    public void run() {
        // Set before the observers are told, so an observer reacting to SECTIONS_CHANGED already
        // sees the TOC as loaded.
        manager.tocLoaded = true;
        user.notifyObservers(FlipboardEvent.SECTIONS_CHANGED, null);
        // With nothing stored there is nothing to refresh, so an empty load skips the refresh even
        // when one is due.
        if (refreshDue && !loaded.isEmpty()) {
            user.refreshSections(false);
        }
    }
}
