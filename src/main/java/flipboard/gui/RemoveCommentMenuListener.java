/*
 * Menu action for removing a comment: it shows a remove confirmation on the list fragment's
 * fragment manager, tagged "remove_comment", and hands itself to RemoveCommentDialogListener so a
 * confirm can reach the list and comment.
 */
package flipboard.gui;

import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

final class RemoveCommentMenuListener implements MenuItem.OnMenuItemClickListener {
    final CommentaryList list;
    final CommentaryComment comment;

    RemoveCommentMenuListener(CommentaryList list, CommentaryComment comment) {
        this.list = list;
        this.comment = comment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleRes(R.string.remove_comment_title);
        dialog.setMessageRes(R.string.remove_comment_message);
        dialog.setPositiveButton(R.string.remove_button);
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.setListener(new RemoveCommentDialogListener(this));
        dialog.show(list.fragment.getFragmentManager(), "remove_comment");
        // Returning true tells the menu the click is consumed.
        return true;
    }
}
