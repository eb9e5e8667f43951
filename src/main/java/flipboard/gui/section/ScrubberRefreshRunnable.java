/*
 * A main-thread task posted by ScrollPageRunnable when the pager has an ad manager; it asks the
 * pager to try inserting an ad page.
 */
package flipboard.gui.section;

final class ScrubberRefreshRunnable implements Runnable {

    final ScrollPageRunnable task;

    ScrubberRefreshRunnable(ScrollPageRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.pager.tryInsertAdPage();
    }

}
