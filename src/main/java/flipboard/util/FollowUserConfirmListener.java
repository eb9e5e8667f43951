/*
 * Holds the item, section, activity and service info needed to follow an item's author once the
 * user confirms. The positive button sends the follow request for the current user, and
 * FollowUserCallback reads these fields back through its parent reference.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;

final class FollowUserConfirmListener extends ConfirmDialogListener {
    final FeedItem article;
    final FlipboardActivity activity;
    /**
     * Read only by FollowResultRunnable, to word a failure.
     */
    final FeedInfo service;
    final Section2 section;

    FollowUserConfirmListener(FeedItem feedItem, Section2 section, FlipboardActivity flipboardActivity, FeedInfo service) {
        this.article = feedItem;
        this.section = section;
        this.activity = flipboardActivity;
        this.service = service;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        User user = FlipboardManager.instance.getUser();
        FlipboardManager.instance.getFlap().followAuthor(user, this.article, this.section, new FollowUserCallback(this));
    }
}
