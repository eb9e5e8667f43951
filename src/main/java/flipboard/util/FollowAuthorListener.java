/*
 * Carries an item, its section and an activity from the item menu to a dialog click. Any click on
 * its entry starts the follow-author prompt for that item. All three fields are fixed at
 * construction.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * Dialog item handler that follows the article's author. Unlike ShowAuthorListener, its constructor
 * takes the section before the activity.
 */
final class FollowAuthorListener implements DialogInterface.OnClickListener {
    final FeedItem article;
    final FlipboardActivity activity;
    final Section2 section;

    FollowAuthorListener(FeedItem feedItem, Section2 section, FlipboardActivity flipboardActivity) {
        this.article = feedItem;
        this.section = section;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LinkifyUtil.followAuthor(this.article, this.section, this.activity);
    }
}
