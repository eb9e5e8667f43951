/*
 * Removes the comment held by the callback from the callback's list, through removeRow.
 */
package flipboard.gui;

/**
 * After the server removed a comment: its row leaves the list (on the main thread).
 */
final class RemoveCommentRowRunnable implements Runnable {
    final CommentActionCallback callback;

    RemoveCommentRowRunnable(CommentActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.list.removeRow(callback.comment);
    }
}
