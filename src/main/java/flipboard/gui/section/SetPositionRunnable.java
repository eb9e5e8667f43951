/*
 * A background task posted by UpdateScrubberRunnable that passes the page index captured at
 * posting time to the pager's ad manager.
 */
package flipboard.gui.section;

final class SetPositionRunnable implements Runnable {

    final UpdateScrubberRunnable task;
    final int index;

    SetPositionRunnable(UpdateScrubberRunnable task, int index) {
        this.task = task;
        this.index = index;
    }

    @Override
    public final void run() {
        task.pager.adManager.setCurrentPage(index);
    }

}
