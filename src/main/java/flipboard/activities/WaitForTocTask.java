/*
 * TimerTask run repeatedly by a timer. Once the TOC is loaded, it cancels itself and hands the
 * callback to the manager's background runner. If the first-run task is cancelled first, it only
 * cancels itself.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

/**
 * Polls until the TOC is loaded, then hands the build to a background thread once. It stops
 * without building if the build was cancelled meanwhile.
 */
final class WaitForTocTask extends TimerTask {
    final FirstRunActivity activity;
    final Runnable callback;

    WaitForTocTask(FirstRunActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (FlipboardManager.instance.isTocLoaded()) {
            // Cancelling before queueing the callback keeps a later tick from queueing it a second
            // time.
            cancel();
            FlipboardManager.instance.runInBackground(callback);
        } else if (activity.firstRunTask.cancelled) {
            cancel();
        }
    }
}
