/*
 * Logs the simple class name of each resumed activity to the "activity" log. The class holds no
 * state and has no instances.
 */
package flipboard.util;

import android.app.Activity;

/**
 * Records which screen the user is on: each resumed activity is logged.
 */
public final class ActivityTracker {
    static final Log log = Log.getLog("activity");

    private ActivityTracker() {
    }

    public static void track(Activity activity) {
        log.info("resumed %s", activity.getClass().getSimpleName());
    }
}
