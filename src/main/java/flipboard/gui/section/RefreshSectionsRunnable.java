/*
 * Posted by SectionsChangedListener when sections or following change, it has the section layout
 * refresh its items.
 */
package flipboard.gui.section;

/**
 * Refreshes the items of the section layout.
 */
final class RefreshSectionsRunnable implements Runnable {
    final SectionsChangedListener listener;

    RefreshSectionsRunnable(SectionsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.sectionLayout.refreshItems();
    }
}
