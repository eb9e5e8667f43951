/*
 * Holds its FirstRunRefreshTask only to read, at run time, whether the task's owner was dismissed.
 */
package flipboard.gui.firstrun;

import flipboard.gui.section.LiveCover;

/**
 * Renews the live cover on the main thread, unless it is gone or the first run view was
 * dismissed since the post.
 */
final class CoverRefreshRunnable implements Runnable {
    final FirstRunRefreshTask task;

    CoverRefreshRunnable(FirstRunRefreshTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The cover is read when this runs, not when it was posted, so a cover replaced in the
        // meantime is the one refreshed.
        LiveCover cover = LiveCover.current;
        if (cover != null && !task.owner.dismissed) {
            cover.refresh();
        }
    }
}
