/*
 * Completion callback for the default TOC build task; it ignores the result and posts
 * TocBuildDoneRunnable, with this callback's activity and manager, to the main thread.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;

final class TocBuildCallback implements Callback<Object> {
    final FlipboardActivity activity;
    final FlipboardManager app;

    TocBuildCallback(FlipboardManager flipboardManager, FlipboardActivity flipboardActivity) {
        this.app = flipboardManager;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onResult(Object result) {
        this.app.postOnMainThread(new TocBuildDoneRunnable(this));
    }
}
