/*
 * Runs on the main thread after an accept-invite event and routes the contributor invite according
 * to the user's state. A user for whom isNotInLaunchFlow() is false is sent back to the first-run
 * screen, with an extra asking it to show the invite dialog. A user with no account gets a confirm
 * dialog whose OK button leads to account creation. Any other user has the invite handled by the
 * section fragment directly. Nothing happens once the fragment's activity is gone or not active.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.ContributorInvite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.AndroidUtil;

final class AcceptInviteTask implements Runnable {
    final SectionUpdateListener outer;
    final Object invite;

    AcceptInviteTask(SectionUpdateListener sectionUpdateListener, Object invite) {
        this.outer = sectionUpdateListener;
        this.invite = invite;
    }

    @Override
    public final void run() {
        // The invite arrives untyped from the event's data argument; the cast assumes the event
        // carried a ContributorInvite.
        ContributorInvite invite = (ContributorInvite) this.invite;
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.outer.section.getActivity();
        if (flipboardActivity != null && flipboardActivity.isActive()) {
            User user = this.outer.section.appState.getUser();
            if (!user.isNotInLaunchFlow()) {
                // The preference is committed before this activity is finished, so the first-run
                // screen starts with the smart-link message already off.
                AndroidUtil.commit(FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false));
                Intent intent = new Intent(flipboardActivity, FirstRunActivity.class);
                // REORDER_TO_FRONT brings a FirstRunActivity already in the task forward instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                flipboardActivity.startActivity(intent);
                flipboardActivity.finish();
            } else if (user.hasNoFlipboardAccount()) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitleRes(R.string.createAccountTitle);
                confirmDialog.setMessageRes(R.string.createAccountMessage);
                confirmDialog.setPositiveButton(R.string.ok_button);
                confirmDialog.setNegativeButton(R.string.cancel);
                confirmDialog.setListener(new CreateAccountDialogListener(this, flipboardActivity, invite));
                // The dialog is not shown inline; a second main-thread task, ShowInviteDialogTask,
                // attaches it to the activity's fragment manager.
                this.outer.section.appState.postOnMainThread(new ShowInviteDialogTask(this, confirmDialog, flipboardActivity));
            } else {
                // The user is past the launch flow and has an account, so the invite is handled
                // right away.
                this.outer.section.handleContributorInvite(invite);
            }
        }
    }
}
