package flipboard.gui;

import flipboard.gui.dialog.ConfirmDialogListener;

final class RemoveCommentDialogListener extends ConfirmDialogListener {
    final RemoveCommentMenuListener listener;

    RemoveCommentDialogListener(RemoveCommentMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConfirmed(android.support.v4.app.d dialog) {
        // Runs only after the user confirms; CommentaryList does the removal.
        CommentaryList.removeComment(listener.list, listener.comment);
    }
}
