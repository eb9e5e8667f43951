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
     * When the item was posted, in seconds since 1970.
     */
    public long dateCreated;
    public boolean hideTimestamp;
    /**
     * The pictures a status carries, or null.
     */
    public List<String> imageUrls;
    /**
     * An album's photos, each an item with its image.
     */
    public List<FeedItem> albumItems;
    /**
     * For an item that stands for a section (e.g. a magazine): that section's id, or null.
     */
    public String sectionId;
    public String remoteId;
    /**
     * The web page the item comes from.
     */
    public String sourceURL;

    /**
     * The URL of the item's image, or null when it has none.
     */
    public String getImageUrl() {
        return image != null ? image.getUrl() : null;
    }
}
