/*
 * Shows the server's alert text from a failed TOC build, with OK and a Get Help button handled by
 * TocErrorHelpListener. TocBuildListener posts it only for alert items with text, so the message
 * is never null.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.FeedItem;

final class TocErrorRunnable implements Runnable {
    final FeedItem article;
    final TocBuildListener listener;

    TocErrorRunnable(TocBuildListener tocBuildListener, FeedItem feedItem) {
        this.listener = tocBuildListener;
        this.article = feedItem;
    }

    @Override
    public final void run() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleRes(R.string.toc_error_title);
        confirmDialog.setMessage(this.article.text);
        confirmDialog.setPositiveButton(R.string.ok_button);
        confirmDialog.setNeutralButton(R.string.get_help_button);
        confirmDialog.setListener(new TocErrorHelpListener(this));
        confirmDialog.show(this.listener.activity.getSupportFragmentManager(), "governor");
    }
}
