package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Where a page stands among the pages of one parent item (a franchise): its index and the page
 * count, with the parent's title and image.
 */
public final class PageInfo {
    public final FeedItem item;
    public String title;
    public String imageUrl;
    public int pageIndex;
    public int pageCount;

    public PageInfo(FeedItem parent) {
        this.item = parent;
    }
}
