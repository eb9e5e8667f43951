/*
 * Neutral-button handler for the TOC alert dialog; after the base handling, it opens help for the
 * alert item's faqId in the listener's activity.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

final class TocErrorHelpListener extends ConfirmDialogListener {
    final TocErrorRunnable parent;

    TocErrorHelpListener(TocErrorRunnable tocErrorRunnable) {
        this.parent = tocErrorRunnable;
    }

    @Override
    public final void onNeutralClicked(DialogFragment dialogFragment) {
        super.onNeutralClicked(dialogFragment);
        HelpshiftHelper.showHelp(this.parent.listener.activity, this.parent.article.faqId);
    }
}
