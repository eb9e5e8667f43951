/*
 * A background task posted by ScrollPageRunnable that passes an index and a snapshot of the
 * pager's groups to the pager's markSeenItems.
 */
package flipboard.gui.section;

import java.util.List;

final class InsertPagesRunnable implements Runnable {

    final ScrollPageRunnable task;
    final int newIndex;
    final List pages;

    InsertPagesRunnable(ScrollPageRunnable task, int newIndex, List pages) {
        this.task = task;
        this.newIndex = newIndex;
        this.pages = pages;
    }

    @Override
    public final void run() {
        task.pager.markSeenItems(newIndex, pages);
    }

}
