package flipboard.gui.firstrun;

import flipboard.gui.section.LiveCover;
import flipboard.gui.section.PageTimerTask;
import flipboard.service.FlipboardManager;

/**
 * Timer task that posts a cover refresh while the first run view has not been dismissed.
 */
final class FirstRunRefreshTask extends PageTimerTask {

    final FirstRunView owner;
    PageTimerTask pendingTask;

    FirstRunRefreshTask(FirstRunView view) {
        super(view);
        owner = view;
    }

    @Override
    public final void run() {
        // Runs on the timer thread. It skips the refresh once the view is dismissed or there is no
        // live cover.
        if (LiveCover.current != null && !owner.dismissed) {
            // The refresh is posted instead of run on the timer thread.
            FlipboardManager.instance.postOnMainThread(new CoverRefreshRunnable(this));
        }
    }

    @Override
    public final boolean cancel() {
        // Any pending task is cancelled together with this one.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        return super.cancel();
    }
}
