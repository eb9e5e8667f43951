package flipboard.model;

import java.util.List;

/**
 * An item of a section's feed. A group (type "group") holds its items in items.
 */
public final class FeedItem extends BaseModel {
    public String id;
    public String type;
    public String service;
    public String title;
    /**
     * The item's text; for type "alert", the server's message.
     */
    public String text;
    public String faqId;
    public String authorUsername;
    public String authorDisplayName;
    public String authorURL;
    public String sourceId;
    public String sourceDomain;
    public ImageInfo image;
    public List<Author> topics;
    public List<UsageFeedLink> sectionLinks;
    public List<FeedItem> items;
    /**
     * The item this one refers to, e.g. the article a status shares; null for none.
     */
    public FeedItem originalItem;

    public boolean isGroup() {
        return "group".equals(type);
    }

    /**
     * A group's first item; any other item is its own primary item.
     */
    public FeedItem getPrimaryItem() {
        return isGroup() && items != null && !items.isEmpty() ? items.get(0) : this;
    }

    /**
     * The item referred to, or this item when it refers to none.
     */
    public FeedItem getReferredItem() {
        return originalItem != null ? originalItem : this;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return authorDisplayName;
    }

    /**
     * The service the content comes from.
     */
    public String getContentService() {
        return service;
    }

    /**
     * The id of the section a section item links to.
     */
    public String sectionId;
}
