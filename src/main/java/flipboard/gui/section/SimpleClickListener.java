/*
 * Click listener that opens its item within its section through LinkifyUtil.openFeedItem.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * The row of an AttributionSimple: opens the item it names.
 */
final class SimpleClickListener implements View.OnClickListener {
    final AttributionSimple attribution;
    final FeedItem item;
    final Section2 section;

    SimpleClickListener(AttributionSimple attribution, FeedItem item, Section2 section) {
        this.attribution = attribution;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        // The attribution's context must be a FlipboardActivity, or the cast throws
        // ClassCastException.
        LinkifyUtil.openFeedItem((FlipboardActivity) attribution.getContext(), section, item);
    }
}
