/*
 * Holds the FirstRunActivity it was made for and calls its checkPendingMessages when the positive
 * button is pressed.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

/**
 * Once the smartlink message is closed, the messages it held back may be shown.
 */
final class SmartlinkDialogListener extends ConfirmDialogListener {
    final FirstRunActivity activity;

    SmartlinkDialogListener(FirstRunActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the positive button is handled here.
     */
    @Override
    public void onPositiveClicked(DialogFragment dialog) {
        activity.checkPendingMessages();
    }
}
