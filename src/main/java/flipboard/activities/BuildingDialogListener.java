/*
 * Listener for the first-run build's progress dialog: a cancel is passed to the activity's
 * firstRunTask, so that task must be set before the dialog can be cancelled.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

/**
 * Cancelling the progress dialog of the first-run build cancels the build.
 */
final class BuildingDialogListener extends ConfirmDialogListener {
    final FirstRunActivity activity;

    BuildingDialogListener(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        activity.firstRunTask.cancel();
    }
}
