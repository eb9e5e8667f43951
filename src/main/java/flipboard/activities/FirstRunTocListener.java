/*
 * Build listener for the first-run screen; it handles only failure, removing the progress dialog
 * tagged TocBuilder.dialogTag so the user can start the build again. All other callbacks come from
 * TocBuildListener, which is built with the same activity.
 */
package flipboard.activities;

import flipboard.service.ActivityLauncher;
import flipboard.service.FlipboardManager;
import flipboard.util.TocBuildListener;
import flipboard.util.TocBuilder;

/**
 * Watches the build started from the first-run screen. A failed build takes the progress dialog
 * away so that the user can try again (a finished one ends the first launch in
 * FlipboardManager.beginFirstLaunch).
 */
final class FirstRunTocListener extends TocBuildListener {
    final FirstRunActivity firstRunActivity;

    FirstRunTocListener(FirstRunActivity firstRunActivity, FlipboardActivity activity) {
        super(activity);
        this.firstRunActivity = firstRunActivity;
    }

    @Override
    public void onBuildFailed() {
        // Posting the dismissal keeps it on the main thread, whatever thread reports the failure.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.dismissProgress(firstRunActivity, TocBuilder.dialogTag);
            }
        });
    }
}
