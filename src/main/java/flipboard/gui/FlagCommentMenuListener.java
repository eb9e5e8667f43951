/*
 * Menu action for flagging a comment: it shows a confirm dialog with flag title, message, Cancel
 * and Flag buttons, and hands itself to FlagCommentDialogListener so a confirm can reach the list,
 * comment and container.
 */
package flipboard.gui;

import android.view.MenuItem;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

final class FlagCommentMenuListener implements MenuItem.OnMenuItemClickListener {
    final CommentaryList list;
    final CommentaryComment comment;
    final ViewGroup container;

    FlagCommentMenuListener(CommentaryList list, CommentaryComment comment, ViewGroup container) {
        this.list = list;
        this.comment = comment;
        this.container = container;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitleRes(R.string.flag_comment_title);
        dialog.setMessageRes(R.string.flag_comment_message);
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.setPositiveButton(R.string.flag_comment_button);
        dialog.setListener(new FlagCommentDialogListener(this));
        dialog.show(list.fragment.getFragmentManager(), "flag");
        // Returning true marks the menu click as handled.
        return true;
    }
}
