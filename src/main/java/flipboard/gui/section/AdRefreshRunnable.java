/*
 * Runs when AdReceivedListener posts it on the main thread, and asks the fragment to try inserting
 * an ad page.
 */
package flipboard.gui.section;

/**
 * Runnable which calls tryInsertAdPage.
 */
final class AdRefreshRunnable implements Runnable {
    final AdReceivedListener listener;

    AdRefreshRunnable(AdReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.sectionFragment.tryInsertAdPage();
    }
}
