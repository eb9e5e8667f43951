/*
 * Handles clicks in an author popover: when a logged-out user clicks the anchor view, it dismisses
 * the popover and opens the commentary author's section in the list fragment's activity, tagging
 * the open with the popover as source and the list's section id as origin.
 */
package flipboard.gui;

import android.os.Bundle;
import android.view.View;

import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

final class AuthorPopoverClickListener implements View.OnClickListener {
    final CommentaryList list;
    final View anchorView;
    final ActionPopup popover;
    final CommentarySource commentary;

    AuthorPopoverClickListener(CommentaryList list, View anchorView, ActionPopup popover,
            CommentarySource commentary) {
        this.list = list;
        this.anchorView = anchorView;
        this.popover = popover;
        this.commentary = commentary;
    }

    @Override
    public final void onClick(View v) {
        // Both conditions must hold; a click on any other view, or by a logged-in user, leaves the
        // popover open and does nothing.
        if (!FlipboardManager.instance.getUser().isLoggedIn() && v == anchorView) {
            popover.dismiss();
            Bundle arguments = new Bundle();
            arguments.putString("source", "authorPopover");
            arguments.putString("originSectionIdentifier", list.section.getSectionId());
            LinkifyUtil.openSection(new Section2(commentary.author), list.fragment.getActivity(), arguments);
        }
    }
}
