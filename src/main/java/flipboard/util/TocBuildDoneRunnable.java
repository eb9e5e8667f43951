/*
 * Dismisses the progress dialog shown under TocBuilder.dialogTag in the activity that its
 * TocBuildCallback holds.
 */
package flipboard.util;

import flipboard.service.ActivityLauncher;

/**
 * Runs on the UI thread when a default build has finished: the progress dialog goes, whether or
 * not the listener has already taken the user on.
 */
final class TocBuildDoneRunnable implements Runnable {
    final TocBuildCallback callback;

    TocBuildDoneRunnable(TocBuildCallback tocBuildCallback) {
        this.callback = tocBuildCallback;
    }

    @Override
    public final void run() {
        // The activity is read from the callback when this runs, not when it was constructed.
        ActivityLauncher.dismissProgress(this.callback.activity, TocBuilder.dialogTag);
    }
}
