/*
 * Click handler that shares the FeedItem held in the clicked view's tag, not one fixed at
 * construction. It then has the AttributionPhone update its buttons.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * OnClickListener that shares the item stored in the view's tag from a given section.
 */
final class AttributionShareListener implements View.OnClickListener {
    final AttributionPhone attribution;
    final Section2 fromSection;

    AttributionShareListener(AttributionPhone attribution, Section2 fromSection) {
        this.attribution = attribution;
        this.fromSection = fromSection;
    }

    @Override
    public final void onClick(View v) {
        // The tag must hold a FeedItem, or the cast throws.
        FeedItem item = (FeedItem) v.getTag();
        LinkifyUtil.shareFeedItem(item, attribution.activity, fromSection);
        attribution.updateButtons();
    }
}
