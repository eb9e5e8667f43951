/*
 * Timer task that waits for the manager to be ready before running the TOC build in the
 * background; it keeps polling until ready, or stops if the listener was cancelled.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

final class TocPollTask extends TimerTask {
    final FlipboardManager app;
    final TocBuildListener listener;
    final Runnable runnable;

    TocPollTask(FlipboardManager flipboardManager, Runnable runnable, TocBuildListener tocBuildListener) {
        this.app = flipboardManager;
        this.runnable = runnable;
        this.listener = tocBuildListener;
    }

    @Override
    public final void run() {
        if (this.app.isReady() && !this.listener.cancelled) {
            // Cancelling first stops further ticks, so the build is started only once.
            cancel();
            this.app.runInBackground(this.runnable);
        } else if (this.listener.cancelled) {
            cancel();
        }
    }
}
