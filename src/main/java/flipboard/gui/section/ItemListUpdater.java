/*
 * Gathers the fragment's debug items first, then the section's items, and hands them to
 * processNewItems. It then adds pages if more are needed and opens the top item's detail.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the items of the section and hands them to the fragment.
 */
final class ItemListUpdater implements Runnable {
    final SectionFragment sectionFragment;
    final boolean fromServer;

    ItemListUpdater(SectionFragment sectionFragment, boolean fromServer) {
        this.sectionFragment = sectionFragment;
        this.fromServer = fromServer;
    }

    @Override
    public final void run() {
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (sectionFragment.debugItems != null) {
            items.addAll(sectionFragment.debugItems);
        }
        items.addAll(sectionFragment.section.getItems());
        // With a pinned first item, that item becomes the fragment's first item. If the profile
        // group already holds it, it is taken out of the list so it is not processed again.
        if (sectionFragment.section.isFirstItemPinned() && !items.isEmpty()) {
            FeedItem firstItem = items.get(0);
            SectionFragment.setFirstItem(sectionFragment, firstItem);
            if (sectionFragment.profileGroup != null && sectionFragment.profileGroup.items.contains(firstItem)) {
                // remove(Object) drops only the first match.
                items.remove(firstItem);
            }
        }
        sectionFragment.processNewItems(items, fromServer);
        if (sectionFragment.needMorePages()) {
            sectionFragment.addPages(false);
        }

        sectionFragment.openTopItemDetail();
    }
}
