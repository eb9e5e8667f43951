/*
 * Carries out a confirmed report on an item's author. The item is removed from the feed, the
 * server is asked to flag it as "reportUser", and the author is muted for the user. The prompt
 * that created this listener supplies the activity, item and section.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.SectionTabletActivity;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.model.UsageFeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

import java.util.Collections;

final class ReportUserConfirmListener extends ConfirmDialogListener {
    final ReportUserPrompt parent;

    ReportUserConfirmListener(ReportUserPrompt reportUserPrompt) {
        this.parent = reportUserPrompt;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.getUser();
        // A section screen removes the item from its own feed; any other activity goes through
        // LinkifyUtil.
        if (this.parent.activity instanceof SectionTabletActivity) {
            ((SectionTabletActivity) this.parent.activity).removeItem(this.parent.article);
        } else {
            LinkifyUtil.removeItem(this.parent.article);
        }
        // The item is removed before the flag request, so it stays gone even if the request fails,
        // because ReportUserCallback only logs.
        flipboardManager.getFlap().flagItem(user, this.parent.section, this.parent.article, "reportUser", new ReportUserCallback(this));
        // Muting uses a UsageFeedItem whose id is the author's username, whose title is the
        // display name and whose sectionId is the item's service.
        UsageFeedItem usageFeedItem = new UsageFeedItem();
        usageFeedItem.id = this.parent.article.authorUsername;
        usageFeedItem.title = this.parent.article.authorDisplayName;
        usageFeedItem.sectionId = this.parent.article.service;
        user.muteAuthors(Collections.singletonList(usageFeedItem), null);
    }
}
