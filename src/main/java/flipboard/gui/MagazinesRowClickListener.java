/*
 * Opens the magazine list of the profile page's section when the row is clicked, then hands the
 * magazine the user picks back to the page through a callback. The clicked view's context must be
 * a FlipboardActivity, or the cast in onClick throws ClassCastException.
 */
package flipboard.gui;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.item.MagazinesClickListener;
import flipboard.model.FeedItem;
import flipboard.util.Callback;

/**
 * The magazine count of a phone's profile page: lists all the profile's magazines, and opens the
 * one picked.
 */
final class MagazinesRowClickListener implements View.OnClickListener {
    final ProfilePage profilePage;

    MagazinesRowClickListener(ProfilePage profilePage) {
        this.profilePage = profilePage;
    }

    @Override
    public final void onClick(View v) {
        MagazinesClickListener.showMagazines((FlipboardActivity) v.getContext(), profilePage.section, new Callback<FeedItem>() {
            @Override
            public void onResult(FeedItem magazine) {
                // Runs only when a magazine was picked from the list that showMagazines opened.
                profilePage.openMagazine(magazine);
            }
        });
    }
}
