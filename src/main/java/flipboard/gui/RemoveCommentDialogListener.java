/*
 * Confirm-dialog listener that overrides only the positive button, which removes its
 * RemoveCommentMenuListener's comment through CommentaryList.removeComment.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

final class RemoveCommentDialogListener extends ConfirmDialogListener {
    final RemoveCommentMenuListener listener;

    RemoveCommentDialogListener(RemoveCommentMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        CommentaryList.removeComment(listener.list, listener.comment);
    }
}
