/*
 * Confirms flagging a comment: the positive button sends a reportComment action through
 * CommentaryList and then hides that author's comment rows from the container.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.model.Category;
import flipboard.model.UsageItem;

final class FlagCommentDialogListener extends ConfirmDialogListener {
    final FlagCommentMenuListener listener;

    FlagCommentDialogListener(FlagCommentMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialog) {
        CommentaryList.performCommentAction(listener.list, listener.comment, "reportComment");
        Category commentCategory = listener.list.item.socialCounts;
        // Without social counts there are no rows to look up.
        if (commentCategory != null) {
            for (UsageItem usage : commentCategory.items) {
                // Removes every comment row by the same author user id, not only the flagged one;
                // each row is found by its usage id as view tag.
                if (usage != null && usage.type.equals("comment")
                        && usage.authorUserId.equals(listener.comment.authorUserId)) {
                    View commentView = listener.container.findViewWithTag(usage.id);
                    listener.container.removeView(commentView);
                }
            }
        }
    }
}
