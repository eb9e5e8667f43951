/*
 * Runs on the main thread once an observed section of a TOC build has loaded. It closes the
 * progress dialog and restarts the launch activity in first-launch mode. It reports completion
 * through the shared TocBuilder.tocBuilt flag, so completion is handled once per build.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.model.EventType;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;
import flipboard.service.ActivityLauncher;
import flipboard.service.FlipboardManager;

final class FirstLaunchRunnable implements Runnable {
    final FlipboardManager app;
    final TocBuildListener listener;

    FirstLaunchRunnable(TocBuildListener tocBuildListener, FlipboardManager flipboardManager) {
        this.listener = tocBuildListener;
        this.app = flipboardManager;
    }

    @Override
    public final void run() {
        ActivityLauncher.dismissProgress(this.listener.activity, TocBuilder.dialogTag);
        this.app.beginFirstLaunch();
        Intent startIntent = LaunchActivity.getStartIntent(this.listener.activity, "firstLaunch");
        // Page 1 is requested only when the application has an intro page.
        if (FlipboardApplication.instance.hasIntroPage()) {
            startIntent.putExtra("page", 1);
        }
        // The current activity finishes before the new one starts, and beginFirstLaunch and
        // endFirstLaunch bracket both steps.
        this.listener.activity.finish();
        this.listener.activity.startActivity(startIntent);
        this.app.endFirstLaunch();
        // Each TocBuilder entry point resets tocBuilt to false, so this block runs once per build
        // even if two of these runnables are posted.
        if (!TocBuilder.tocBuilt) {
            TocBuilder.tocBuilt = true;
            this.listener.onBuildComplete();
            new UsageEvent(UsageAction.activated, EventType.firstlaunch).sendAsync();
        }
    }
}
