/*
 * Result callback for a contributor invite. Success shows a message naming the invite's title, and
 * failure shows a titled failure message. Both cases build a ConfirmDialog with an OK button and
 * post an InviteDialogRunnable to show it on the main thread.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.json.JsonObject;
import flipboard.model.ContributorInvite;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.service.ResultCallback;
import flipboard.util.StringUtil;

/**
 * A callback that shows the user whether their invite succeeded or failed.
 */
final class InviteCallback implements ResultCallback {
    final SectionFragment sectionFragment;
    final FlipboardActivity activity;
    final ContributorInvite invite;

    InviteCallback(SectionFragment sectionFragment, FlipboardActivity activity, ContributorInvite invite) {
        this.sectionFragment = sectionFragment;
        this.activity = activity;
        this.invite = invite;
    }

    @Override
    public final void onSuccess(JsonObject responseObject) {
        // Title resource 0 means the success dialog gets no title.
        showInviteDialog(0, StringUtil.format(activity.getString(R.string.invite_accepted_format), invite.title));
    }

    @Override
    public final void onFailure(String error) {
        showInviteDialog(R.string.invite_failed_title, activity.getString(R.string.invite_failed_message));
    }

    private void showInviteDialog(int stringRes, String message) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setMessage(message);
        // Only a positive resource id sets a title; 0 means none.
        if (stringRes > 0) {
            confirmDialog.setTitleRes(stringRes);
        }
        confirmDialog.setPositiveButton(R.string.ok_button);
        // The dialog is shown later on the main thread, after InviteDialogRunnable checks that the
        // activity is still active.
        sectionFragment.appState.postOnMainThread(new InviteDialogRunnable(this, confirmDialog));
    }
}
