/*
 * Ignores the build's result and posts the dismissal of the progress dialog to the main thread.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.service.ActivityLauncher;
import flipboard.service.FlipboardManager;

/**
 * Completion callback for a build from the user's selections: the progress dialog goes, on the UI
 * thread, whether or not the listener has already taken the user on.
 */
final class SelectionTocCallback implements Callback<Object> {
    final FlipboardActivity activity;

    SelectionTocCallback(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void onResult(Object result) {
        // Posting keeps the dismissal on the UI thread whatever thread calls onResult.
        // TocBuilder.dialogTag is the same tag TocBuildDoneRunnable dismisses, so both reach the
        // one dialog.
        FlipboardManager.instance.postOnMainThread(() -> ActivityLauncher.dismissProgress(this.activity, TocBuilder.dialogTag));
    }
}
