/*
 * Runnable that builds the TOC from the activity's first-run config and chosen categories, unless
 * the first-run task was cancelled. It reads these fields when it runs, not when it is created.
 */
package flipboard.activities;

import flipboard.util.TocBuilder;

/**
 * Builds the user's sections from the categories picked on the first-run screen.
 */
final class TocBuildCallback implements Runnable {
    final FirstRunActivity activity;

    TocBuildCallback(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A build cancelled while it waited is not started.
        if (!activity.firstRunTask.cancelled) {
            TocBuilder.buildToc(activity, activity.firstRunConfig, activity.selectedCategories, activity.firstRunTask);
        }
    }
}
