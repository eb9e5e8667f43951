package flipboard.util;

import android.os.SystemClock;

import flipboard.activities.FlipboardActivity;
import flipboard.io.Analytics;
import flipboard.model.FeedItem;
import flipboard.service.ActivityLauncher;
import flipboard.service.ArticleException;
import flipboard.service.BuildState;
import flipboard.service.FlipboardManager;
import flipboard.service.NetworkException;
import flipboard.service.Section2;

/**
 * Watches sections during a TOC build and turns their build-state events into a single outcome: a
 * first-launch start, an error dialog or a failure callback. EXCEPTION events store the first
 * error. The first IN_PROGRESS event with data false from a watched section decides the outcome,
 * and isDone makes later ones no-ops. cancel() stops a build. Subclasses override onBuildFailed
 * and onBuildComplete.
 */
public class TocBuildListener implements Observer {
    int attempts;
    /**
     * TocPollTask reads this to stop polling; once true, finishing sections post nothing.
     */
    public boolean cancelled;
    Exception error;
    FlipboardActivity activity;
    boolean isDone;

    /**
     * Does its work only once: it logs the time since TocBuilder.startTime, closes the progress
     * dialog, and clears sections or resets the user on a background thread.
     */
    public void cancel() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        if (!this.cancelled) {
            this.cancelled = true;
            Analytics.logDuration("BuildTOCCancelled", SystemClock.elapsedRealtime() - TocBuilder.startTime);
            ActivityLauncher.dismissProgress(this.activity, TocBuilder.dialogTag);
            flipboardManager.runInBackground(new TocCancelRunnable(this, flipboardManager));
        }
    }

    @Override
    public final void onEvent(Object sender, Object ev, Object data) {
        Section2 section = (Section2) sender;
        BuildState buildState = (BuildState) ev;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        switch (buildState) {
            case IN_PROGRESS:
                // data must be a Boolean; false means that section's build has finished.
                if (!((Boolean) data).booleanValue()) {
                    section.removeObserver(this);
                    // The first watched section to finish picks the one outcome; later ones are ignored.
                    if (!this.isDone) {
                        // isDone briefly holds whether the section loaded, so the branches below
                        // can tell success from failure; it is forced to true afterward.
                        this.isDone = section.isLoaded();
                        if (!this.cancelled) {
                            // error is shared, so an exception reported earlier by any observed
                            // section counts here.
                            // Other errors fail below, once, and only when the section did not load.
                            if (this.error instanceof ArticleException || this.error instanceof NetworkException) {
                                onBuildFailed();
                            }
                            if (this.error instanceof ArticleException) {
                                FeedItem feedItem = ((ArticleException) this.error).item;
                                // A dialog appears only for an "alert" item that has text;
                                // otherwise onBuildFailed has run but nothing is shown.
                                if (!(feedItem == null || feedItem.type == null || !feedItem.type.equals("alert") || feedItem.text == null)) {
                                    flipboardManager.postOnMainThread(new TocErrorRunnable(this, feedItem));
                                }
                            } else if (!(this.error instanceof NetworkException)) {
                                // Example: no error and the section loaded posts
                                // FirstLaunchRunnable; no error and not loaded posts
                                // TocFailedRunnable and calls onBuildFailed.
                                if (this.isDone) {
                                    flipboardManager.postOnMainThread(new FirstLaunchRunnable(this, flipboardManager));
                                } else {
                                    flipboardManager.postOnMainThread(new TocFailedRunnable(this));
                                    onBuildFailed();
                                }
                            }
                        }
                        this.isDone = true;
                    }
                }
                return;
            case EXCEPTION:
                // Only the first exception is kept; later ones are dropped.
                if (this.error == null) {
                    this.error = (Exception) data;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public TocBuildListener(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    /**
     * Hook for subclasses, called straight from onEvent on whichever thread delivers the event.
     */
    public void onBuildFailed() {
    }

    /**
     * Hook for subclasses, run by FirstLaunchRunnable on the main thread once per build.
     */
    public void onBuildComplete() {
    }
}
