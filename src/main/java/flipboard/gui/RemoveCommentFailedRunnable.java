/*
 * Tells the user that removing a comment failed, with a toast on the host activity of the comment
 * list's fragment. The toast text is the failure format string filled with the remove button's
 * label.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.util.StringUtil;

final class RemoveCommentFailedRunnable implements Runnable {
    final CommentActionCallback listener;

    RemoveCommentFailedRunnable(CommentActionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Failure toast; the remove_button label fills the placeholder in the format string.
        String format = listener.list.fragment.getString(R.string.action_failed_format);
        String action = listener.list.fragment.getString(R.string.remove_button);
        Dialogs.showToast(listener.list.fragment.getHostActivity(), StringUtil.format(format, action));
    }
}
