/*
 * Lets a dialog item show an article's author. The article, activity and section are fixed at
 * construction and passed unchanged on each click, so every click shows the same author.
 */
package flipboard.util;

import android.content.DialogInterface;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * Dialog item handler that shows the article's author through LinkifyUtil.showAuthor. The pressed
 * index is ignored.
 */
final class ShowAuthorListener implements DialogInterface.OnClickListener {
    final FeedItem article;
    final FlipboardActivity activity;
    final Section2 section;

    ShowAuthorListener(FeedItem feedItem, FlipboardActivity flipboardActivity, Section2 section) {
        this.article = feedItem;
        this.activity = flipboardActivity;
        this.section = section;
    }

    /**
     * The dialog is neither dismissed nor read here.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LinkifyUtil.showAuthor(this.article, this.activity, this.section);
    }
}
