/*
 * The common contract of the tablet item views: bind shows an item and getFeedItem returns it.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * A view that shows one feed item of a section.
 */
public interface FeedItemHolder {
    /**
     * Each call replaces the item shown.
     */
    void bind(Section2 section, FeedItem item);

    /**
     * The item bound last, or null before the first bind.
     */
    FeedItem getFeedItem();
}
