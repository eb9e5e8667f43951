package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * Dialog item handler that follows the article's author. Unlike StartTocListener, its constructor
 * takes the section before the activity.
 */
final class ContinueTocListener implements DialogInterface.OnClickListener {
    final FeedItem article;
    final FlipboardActivity activity;
    final Section2 item;

    ContinueTocListener(FeedItem feedItem, Section2 section2, FlipboardActivity flipboardActivity) {
        this.article = feedItem;
        this.item = section2;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LinkifyUtil.followAuthor(this.article, this.item, this.activity);
    }
}
