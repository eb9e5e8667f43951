/*
 * Click listener that shares its item through LinkifyUtil.shareFeedItem, using the
 * AttributionSmall's activity and the item's section. All three are fixed at construction, so a
 * click acts on the item bound then.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * The flip button of an AttributionSmall: flips (shares) the item from its section.
 */
final class AttributionClickListener implements View.OnClickListener {
    final AttributionSmall attribution;
    final Section2 section;
    final FeedItem item;

    AttributionClickListener(AttributionSmall attribution, Section2 section, FeedItem item) {
        this.attribution = attribution;
        this.section = section;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        LinkifyUtil.shareFeedItem(item, attribution.activity, section);
    }
}
