/*
 * Holds one feed item bound from JSON and serves as its list row (TYPE_ITEM). Its helpers pick
 * what to show: a group's first item, the item a status refers to, the primary author, and the
 * image when it is known to be large enough. Equality is by id, so the same item from two fetches
 * is equal. Views register as ItemContainers, and notifySocialUpdate calls each one with an
 * ItemEvent; the transient fields (parentItem, feedSection, containers) are set on the client and
 * not stored.
 */
package flipboard.model;

import android.text.Html;

import flipboard.json.JsonObject;
import flipboard.service.Section2;
import flipboard.service.SectionInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An item of a section's feed. A group (type "group") holds its items in items.
 */
public final class FeedItem extends BaseModel implements ListItem {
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
        // Only the exact, case-sensitive type "group" counts.
        return "group".equals(type);
    }

    /**
     * A group's first item; any other item is its own primary item.
     */
    public FeedItem getPrimaryItem() {
        // A group with a null or empty item list falls back to itself, so the result is never
        // null.
        return isGroup() && items != null && !items.isEmpty() ? items.get(0) : this;
    }

    /**
     * The item referred to, or this item when it refers to none.
     */
    public FeedItem getReferredItem() {
        // Only one level is followed: an original that itself refers on is not chased.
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

    public String sourceUrl;
    /**
     * When the item was made, in seconds since 1970.
     */
    public long dateCreated;
    public boolean hideTimestamp;
    /**
     * Opened in a detail screen as soon as the section shows it.
     */
    public boolean autoOpen;
    /**
     * Whether the user's seeing the item is tracked (see FlipboardManager.markItemSeen), and
     * whether the user has seen it.
     */
    public boolean trackSeen;
    public boolean seen;
    /**
     * Shown first, in place of the unpinned items with the same source URL.
     */
    public boolean pinned;
    public boolean fullBleed;
    /**
     * An album's pictures, or the items of an item that spans pages of its own (hasChildGroups).
     */
    public List<FeedItem> albumItems;
    /**
     * Items a status carries inline, e.g. the links it shares.
     */
    public List<FeedItem> inlineItems;
    public VideoInfo video;
    public ImageInfo authorImage;
    /**
     * The URLs of a status's pictures.
     */
    public List<String> imageUrls;
    /**
     * Cover images of an item that spans pages of its own, the first shown on its pages.
     */
    public List<ImageInfo> covers;
    public List<Author> authors;
    /**
     * The id of the section the item links to (section items, pagebox items), and for a section
     * item that section's info.
     */
    public String remoteId;
    public SectionInfo section;
    public String sectionGroupId;
    /**
     * How a pagebox item's section is presented: "pageboxList" or "pageboxGrid".
     */
    public String presentationStyle;
    public String sponsoredCampaign;
    /**
     * Ad-server URLs to call when the item is tapped and when it was shown, or null.
     */
    public String clickUrl;
    public String impression;
    public String partnerId;
    /**
     * Values the item's usage events carry.
     */
    public JsonObject trackingParams;
    /**
     * The item whose child items this one was laid out from; set on the client, not stored.
     */
    public transient FeedItem parentItem;

    public String getText() {
        return text;
    }

    /**
     * The text without its markup, or null for none.
     */
    public String getPlainText() {
        // Html.fromHtml drops the markup and decodes entities, and trim removes the line breaks
        // block tags leave, so "<p>Hi</p>" becomes "Hi".
        return text == null ? null : Html.fromHtml(text).toString().trim();
    }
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
        // An image object without a url counts as no image.
        return image != null && image.url != null;
    }

    /**
     * The image's URL, or null.
     */
    public String getImageUrl() {
        return hasImage() ? image.url : null;
    }

    /**
     * Whether the image is known to be at least as large as an area of width x height pixels.
     */
    public boolean fitsImage(int width, int height) {
        // Unknown sizes are 0, so an image of unknown size never fits a non-zero area; an 800x600
        // image fits 640x480 but not 1024x480.
        return hasImage() && image.width >= width && image.height >= height;
    }

    public String getPartnerId() {
        return partnerId;
    }

    /**
     * A refresh item marks the head of a section's feed: the section shows it as its top item.
     */
    public boolean isRefreshItem() {
        return "refresh".equals(type);
    }

    /**
     * Items the client makes for its own pages (types "synthetic-...").
     */
    public boolean isSynthetic() {
        // Any type beginning with "synthetic" matches; a null type does not.
        return type != null && type.startsWith("synthetic");
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    /**
     * An item other than an album that carries child items (albumItems): they are laid out as
     * pages of their own.
     */
    public boolean hasChildGroups() {
        // An album never counts, however many albumItems it has; a null or empty list counts as
        // none.
        return !isAlbum() && albumItems != null && !albumItems.isEmpty();
    }

    /**
     * Items are the same when they have the same id; items without an id only equal themselves.
     */
    @Override
    public boolean equals(Object other) {
        // The identity check also makes an item without an id equal to itself.
        if (this == other) {
            return true;
        }
        // Two fetched copies with id "a1" are equal even when their titles differ; an item with a
        // null id equals no other object.
        return other instanceof FeedItem && id != null && id.equals(((FeedItem) other).id);
    }

    @Override
    public int hashCode() {
        // Items without an id hash by identity to agree with equals, which compares them by
        // identity; equal ids give equal hashes.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    /**
     * True when the item has something an item view can show: a title, text or a picture.
     */
    public boolean isDisplayable() {
        // A null type rules the item out even when it has a title.
        return type != null && (title != null || text != null || hasImage());
    }

    /**
     * The text of a status item; null for other items.
     */
    public String getStatusText() {
        // Other types give null even when text is set, e.g. an "alert" message.
        return "status".equals(type) ? text : null;
    }

    /**
     * Tells the container of changes of the item's social state until it is unregistered.
     */
    public synchronized void register(ItemContainer container) {
        // The list is made on the first registration; a CopyOnWriteArrayList lets
        // notifySocialUpdate walk it outside the lock while others register or unregister.
        if (containers == null) {
            containers = new CopyOnWriteArrayList<>();
        }
        // Registering the same container twice adds it twice, so it is called twice per update;
        // each unregister removes one entry.
        containers.add(container);
    }

    public synchronized void unregister(ItemContainer container) {
        if (containers != null) {
            // Unregistering before any registration, or a container not in the list, changes
            // nothing.
            containers.remove(container);
        }
    }

    /**
     * Tells the registered containers that the social state (socialCounts) changed.
     */
    public void notifySocialUpdate() {
        List<ItemContainer> registered;
        synchronized (this) {
            // Only the list reference is read under the lock; containers are called without it,
            // and the loop walks a snapshot, so a callback may register or unregister without
            // upsetting this pass.
            registered = containers;
        }
        if (registered != null) {
            // One event object is shared by every container called in this pass.
            ItemEvent event = new ItemEvent(this);
            for (ItemContainer container : registered) {
                container.onSocialUpdate(event);
            }
        }
    }

    /**
     * The section whose feed holds the item; set when the section takes its items, not stored.
     */
    public transient Section2 feedSection;

    public Section2 getSection() {
        return feedSection;
    }

    /**
     * The app user who wrote the item (a comment), or null for a service's author.
     */
    public String authorUserId;
    /**
     * Who the item is by as the item words it, or null.
     */
    public AuthorInfo authorInfo;
    /**
     * Whether the user can like and comment on the item, and whether the user likes it.
     */
    public boolean likeable;
    public boolean commentable;
    public boolean liked;
    /**
     * The label of the button that opens the item's target (e.g. a magazine), or null for none.
     */
    public String buttonText;

    /**
     * The item's main author: the one marked primary, else the first, or null when it names none.
     */
    public Author getPrimaryAuthor() {
        // Authors [A, B with primary] give B; [A, B] with neither primary give A; a null or empty
        // list gives null.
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
     * Whether the item can be shared from its service: it has a web page to point at, and the
     * service doesn't keep its items to subscribers.
     */
    public boolean isSupported(FeedInfo service) {
        // A null service is treated as not paywalled, so then sourceUrl alone decides.
        return sourceUrl != null && (service == null || !service.paywalled);
    }

    /**
     * The item's row type in lists (ListItem.TYPE_ITEM), not its kind of content (type).
     */
    @Override
    public int getType() {
        return TYPE_ITEM;
    }

    /**
     * An item always stands for itself.
     */
    @Override
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * An item's row shows its title, its text and its picture.
     */
    @Override
    public String getDescription() {
        // The markup-free text is used, so HTML in text never reaches the row's second line.
        return getPlainText();
    }
}
