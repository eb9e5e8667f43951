/*
 * Static helpers: start replaces the current activity with the first-launch destination, and
 * showProgress and dismissProgress put up a progress dialog and take it down again, finding it by
 * its fragment tag.
 */
package flipboard.service;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.gui.dialog.FLProgressDialog;

/**
 * Starts screens and shows progress for activities.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Ends the first launch: opens the pending launch action, or else the home screen, in place of
     * the activity. Once the first launch is over (e.g. a section screen's first fetch reports
     * back, SectionRefreshCallback) nothing is left to end, and the activity stays.
     */
    public static void start(FlipboardActivity activity) {
        // Every call after the first launch returns here at once, leaving the activity running.
        if (!LaunchActivity.isFirstLaunch()) {
            return;
        }
        FlipboardManager manager = FlipboardManager.instance;
        // beginFirstLaunch and endFirstLaunch enclose starting the next activity and finishing
        // this one.
        manager.beginFirstLaunch();
        // A pending launch action takes precedence; otherwise the start intent is built with the
        // string "firstLaunch".
        activity.startActivity(manager.pendingLaunchAction != null ? manager.pendingLaunchAction : LaunchActivity.getStartIntent(activity, "firstLaunch"));
        activity.finish();
        manager.endFirstLaunch();
    }

    public static void showProgress(FlipboardActivity activity, String message, String tag) {
        FLProgressDialog dialog = new FLProgressDialog();
        dialog.setMessage(message);
        // The tag is how dismissProgress finds this dialog later, so both calls must use the same
        // tag.
        dialog.show(activity, tag);
    }

    public static void dismissProgress(FlipboardActivity activity, String tag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing tag, or a fragment that is not a dialog, is ignored. dismissAllowingStateLoss
        // avoids the IllegalStateException a plain dismiss throws after the activity's state was
        // saved.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
