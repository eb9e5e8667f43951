/*
 * Posted by InviteCallback, it shows the prepared dialog under the tag accept_invite.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ConfirmDialog;

/**
 * Shows the invite result dialog if the activity is still alive.
 */
final class InviteDialogRunnable implements Runnable {
    final InviteCallback callback;
    final ConfirmDialog dialog;

    InviteDialogRunnable(InviteCallback callback, ConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // If the activity is no longer active when this runs, the dialog is dropped.
        if (callback.activity.isActive()) {
            dialog.show(callback.activity.getSupportFragmentManager(), "accept_invite");
        }
    }
}
