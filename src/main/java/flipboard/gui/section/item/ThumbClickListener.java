/*
 * One listener serves all of a summary's thumbnails, because each thumbnail view carries its own
 * magazine in its tag.
 */
package flipboard.gui.section.item;

import android.view.View;

import flipboard.model.FeedItem;

/**
 * A magazine thumbnail of a profile's summary: opens the magazine the thumbnail was given as its
 * tag; an empty thumbnail opens nothing.
 */
final class ThumbClickListener implements View.OnClickListener {
    final ProfileSummaryItem summaryItem;

    ThumbClickListener(ProfileSummaryItem summaryItem) {
        this.summaryItem = summaryItem;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be a FeedItem or null; any other tag throws ClassCastException.
        FeedItem magazine = (FeedItem) v.getTag();
        if (magazine != null) {
            summaryItem.openProfile(magazine);
        }
    }
}
