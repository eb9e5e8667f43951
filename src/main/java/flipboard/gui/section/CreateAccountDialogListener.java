/*
 * Listener for the create-account confirm dialog that AcceptInviteTask shows. Only the positive
 * button is overridden here.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.model.ContributorInvite;

/**
 * OK starts account creation with the invite as a string. The result returns to the section
 * fragment under REQUEST_CODE_RECEIVED_CONTRIBUTOR_INVITE.
 */
final class CreateAccountDialogListener extends ConfirmDialogListener {
    final AcceptInviteTask outer;
    final FlipboardActivity activity;
    final ContributorInvite invite;

    CreateAccountDialogListener(AcceptInviteTask acceptInviteTask, FlipboardActivity flipboardActivity, ContributorInvite invite) {
        this.outer = acceptInviteTask;
        this.activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        Intent intent = new Intent(this.activity, CreateAccountActivity.class);
        // The invite is passed as its toString() form, because the extra is a string.
        intent.putExtra("extra_invite", this.invite.toString());
        // Started from the fragment rather than the activity, so Android delivers the result to
        // the fragment.
        this.outer.outer.section.startActivityForResult(intent, SectionFragment.REQUEST_CODE_RECEIVED_CONTRIBUTOR_INVITE);
    }
}
