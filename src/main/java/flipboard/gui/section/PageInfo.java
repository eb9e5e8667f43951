/*
 * Value holder for where a page stands among one parent item's pages, with display fields that the
 * caller sets after construction.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.SectionInfo;

/**
 * Where a page stands among the pages of one parent item (a franchise): its index and the page
 * count, with the parent's title and image, and the section the franchise goes on in (the parent's
 * linked section), if any.
 */
public final class PageInfo {
    public final FeedItem item;
    public String title;
    public String imageUrl;
    public int pageIndex;
    public int pageCount;
    public SectionInfo nextSection;
    public String franchiseId;
    public String franchiseTitle;

    public PageInfo(FeedItem parent) {
        this.item = parent;
        // Without a linked section on the parent, nextSection and both franchise fields stay null.
        if (parent.section != null) {
            nextSection = parent.section;
            franchiseId = parent.section.remoteId;
            franchiseTitle = parent.section.title;
        }
    }
}
