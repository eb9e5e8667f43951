/*
 * Handles a click on the footer's follow button by toggling whether the user follows the section,
 * based on section.isFollowing at the time of the click.
 */
package flipboard.gui.actionbar;

import android.view.View;

import flipboard.service.Section2;
import flipboard.service.User;

/**
 * The footer's follow button: follows the author's section, or stops following it. The label
 * follows through FollowStateObserver once the user's sections have changed.
 */
final class FollowButtonClickListener implements View.OnClickListener {
    final FLActionBar actionBar;
    final Section2 section;
    final User user;

    FollowButtonClickListener(FLActionBar actionBar, Section2 section, User user) {
        this.actionBar = actionBar;
        this.section = section;
        this.user = user;
    }

    @Override
    public final void onClick(View v) {
        if (section.isFollowing()) {
            // Removes the user's own entry, looked up by the section's remote id, rather than the
            // section object this listener holds.
            user.removeSection(user.findSection(section.getRemoteId()));
        } else {
            user.addSectionAndSync(section, true, "actionBarFooter");
        }
    }
}
