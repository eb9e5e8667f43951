/*
 * Click handler that asks the user to confirm reporting an item's author. It ignores which item
 * was clicked and opens a Cancel/Report dialog. The dialog's listener gets this prompt as its
 * parent to reach the activity, item and section.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

final class ReportUserPrompt implements DialogInterface.OnClickListener {
    final FragmentActivity activity;
    final FeedItem article;
    final Section2 section;

    ReportUserPrompt(FragmentActivity activity, FeedItem article, Section2 section) {
        this.activity = activity;
        this.article = article;
        this.section = section;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConfirmDialog confirm = new ConfirmDialog();
        confirm.setTitleRes(R.string.report_user_title);
        confirm.setMessage(activity.getResources().getString(R.string.report_user_message));
        confirm.setNegativeButton(R.string.cancel_button);
        confirm.setPositiveButton(R.string.report_button);
        // Report runs ReportUserConfirmListener; no handler is set for Cancel.
        confirm.setListener(new ReportUserConfirmListener(this));
        confirm.show(activity.getSupportFragmentManager(), "");
    }
}
