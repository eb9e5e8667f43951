/*
 * All the work is delegated to static helpers of the class of the same name in
 * flipboard.gui.section.item, given the page's section at the time of the click.
 */
package flipboard.gui;

import android.view.View;

/**
 * The button of a phone's profile page: on the user's own profile it opens the account screen;
 * on anyone else's it follows the profile, or unfollows it when the user follows it.
 */
final class FollowClickListener implements View.OnClickListener {
    final ProfilePage profilePage;

    FollowClickListener(ProfilePage profilePage) {
        this.profilePage = profilePage;
    }

    @Override
    public final void onClick(View v) {
        // The section is read at each click, so the choice follows whatever section the page shows
        // then.
        if (flipboard.gui.section.item.FollowClickListener.isOwnProfile(profilePage.section)) {
            flipboard.gui.section.item.FollowClickListener.openAccount(v.getContext());
        } else {
            // Passes true when the section is not among the user's sections and false when it is,
            // so each click flips the state.
            flipboard.gui.section.item.FollowClickListener.setFollowing(profilePage.section, !profilePage.section.isUserSection(), "profile");
        }
    }
}
