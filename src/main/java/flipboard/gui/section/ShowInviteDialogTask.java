/*
 * Shows the create-account confirm dialog prepared by AcceptInviteTask on the activity's support
 * fragment manager, under the tag create_for_invite.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ConfirmDialog;

final class ShowInviteDialogTask implements Runnable {
    final AcceptInviteTask outer;
    final ConfirmDialog dialog;
    final FlipboardActivity activity;

    ShowInviteDialogTask(AcceptInviteTask acceptInviteTask, ConfirmDialog confirmDialog, FlipboardActivity flipboardActivity) {
        this.outer = acceptInviteTask;
        this.dialog = confirmDialog;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.dialog.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}
