/*
 * Opens the FeedItem stored as the clicked thumbnail's tag on the profile page. The tag must be a
 * FeedItem or null, because it is cast without a check.
 */
package flipboard.gui;

import android.view.View;

import flipboard.model.FeedItem;

/**
 * A magazine thumbnail of a phone's profile page: opens the magazine the thumbnail was given as
 * its tag; an empty thumbnail opens nothing.
 */
final class ThumbClickListener implements View.OnClickListener {
    final ProfilePage profilePage;

    ThumbClickListener(ProfilePage profilePage) {
        this.profilePage = profilePage;
    }

    @Override
    public final void onClick(View v) {
        FeedItem magazine = (FeedItem) v.getTag();
        if (magazine != null) {
            profilePage.openMagazine(magazine);
        }
    }
}
