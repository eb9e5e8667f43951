package flipboard.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
     * When the item was created, in seconds since 1970.
     */
    public long dateCreated;
    /**
     * The author's picture, e.g. of a status.
     */
    public ImageInfo authorImage;
    /**
     * Set for an item that is to be left out of the section's pages.
     */
    public boolean excluded;
    /**
     * How often the item was hidden; a hidden item is not picked to be shown large.
     */
    public int hiddenCount;
    /**
     * Likes, comments and shares of the item, or null.
     */
    public Category socialCounts;
    /**
     * Views registered for changes of the social state; not part of the item's JSON.
     */
    private transient List<ItemContainer> containers;

    public ImageInfo getImage() {
        return image;
    }

    public boolean hasImage() {
        return image != null && image.url != null;
    }

    /**
     * True when the item has something an item view can show: a title, text or a picture.
     */
    public boolean isDisplayable() {
        return type != null && (title != null || text != null || hasImage());
    }

    /**
     * The item's text, e.g. a post's excerpt or a status.
     */
    public String getPlainText() {
        return text;
    }

    /**
     * The text of a status item; null for other items.
     */
    public String getStatusText() {
        return "status".equals(type) ? text : null;
    }

    /**
     * Tells the container of changes of the item's social state until it is unregistered.
     */
    public synchronized void register(ItemContainer container) {
        if (containers == null) {
            containers = new CopyOnWriteArrayList<>();
        }
        containers.add(container);
    }

    public synchronized void unregister(ItemContainer container) {
        if (containers != null) {
            containers.remove(container);
        }
    }

    /**
     * Tells the registered containers that the social state (socialCounts) changed.
     */
    public void notifySocialUpdate() {
        List<ItemContainer> registered;
        synchronized (this) {
            registered = containers;
        }
        if (registered != null) {
            ItemEvent event = new ItemEvent(this);
            for (ItemContainer container : registered) {
                container.onSocialUpdate(event);
            }
        }
    }
}
