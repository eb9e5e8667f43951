/*
 * Click handler for an AttributionPhone that chooses which target to open from how far the view is
 * scrolled. In compact mode, clicks do nothing.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.LinkifyUtil;

/**
 * OnClickListener that opens an attribution target on phone.
 */
final class AttributionPhoneClickListener implements View.OnClickListener {
    final AttributionPhone attribution;

    AttributionPhoneClickListener(AttributionPhone attribution) {
        this.attribution = attribution;
    }

    @Override
    public final void onClick(View view) {
        if (!attribution.compact) {
            FeedItem section = attribution.targetSection;
            // itemOffset is the divider's position in the parent: the view's top plus the divider
            // offset within it.
            int itemOffset = attribution.getTop() + attribution.dividerY;
            float scrollOffset = FlipboardManager.instance.getScrollOffset();

            // When the footer is not GONE and the scroll offset is past the divider, the magazine
            // section is opened instead. For example, top 100, dividerY 40 and offset 150 give 150
            // > 140, so the magazine opens.
            if (attribution.footerView.getVisibility() != View.GONE && scrollOffset > itemOffset) {
                section = attribution.magazineSection;
            }
            LinkifyUtil.openAttributionTarget(section, attribution.fromSection, attribution.activity);
        }
    }
}
