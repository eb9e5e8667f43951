/*
 * Click handler that passes the owning AttributionPhone's activity, the section the item is shown
 * in and the item to LinkifyUtil.likeItem. All three are set in the constructor and stay the same
 * for the listener's life.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * OnClickListener that starts the like action for a given item in a given section.
 */
final class AttributionLikeListener implements View.OnClickListener {
    final AttributionPhone attribution;
    final Section2 fromSection;
    final FeedItem feedItem;

    AttributionLikeListener(AttributionPhone attribution, Section2 fromSection, FeedItem feedItem) {
        this.attribution = attribution;
        this.fromSection = fromSection;
        this.feedItem = feedItem;
    }

    @Override
    public final void onClick(View v) {
        LinkifyUtil.likeItem(this.attribution.activity, this.fromSection, this.feedItem);
    }
}
