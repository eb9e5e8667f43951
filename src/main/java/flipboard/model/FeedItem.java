package flipboard.model;

import android.text.Html;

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
     * When the item was made, in seconds since 1970.
     */
    public long dateCreated;
    public boolean hideTimestamp;
    /**
     * The author's picture, e.g. of a status or a comment.
     */
    public ImageInfo authorImage;
    /**
     * The app user who wrote the item (a comment), or null for a service's author.
     */
    public String authorUserId;
    public List<Author> authors;
    /**
     * Who the item is by as the item words it, or null.
     */
    public AuthorInfo authorInfo;
    /**
     * The web page the item comes from.
     */
    public String sourceUrl;
    /**
     * The id of the section the item stands for (e.g. a magazine), or null.
     */
    public String remoteId;
    /**
     * Whether the user can like and comment on the item, and whether the user likes it.
     */
    public boolean likeable;
    public boolean commentable;
    public boolean liked;
    /**
     * Likes, comments and shares of the item, or null; its items are the comments the server
     * last listed.
     */
    public Category socialCounts;
    /**
     * The label of the button that opens the item's target (e.g. a magazine), or null for none.
     */
    public String buttonText;
    /**
     * Views registered for changes of the social state; not part of the item's JSON.
     */
    private transient List<ItemContainer> containers;

    /**
     * The item's main author: the one marked primary, else the first, or null when it names none.
     */
    public Author getPrimaryAuthor() {
        if (authors == null || authors.isEmpty()) {
            return null;
        }
        for (Author author : authors) {
            if (author.primary) {
                return author;
            }
        }
        return authors.get(0);
    }

    /**
     * The text without its markup, or null for none.
     */
    public String getPlainText() {
        return text == null ? null : Html.fromHtml(text).toString().trim();
    }

    /**
     * Whether the item can be shared from its service: it has a web page to point at, and the
     * service doesn't keep its items to subscribers.
     */
    public boolean isSupported(FeedInfo service) {
        return sourceUrl != null && (service == null || !service.paywalled);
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
