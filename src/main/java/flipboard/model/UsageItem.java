/*
 * A usage record that update fills from an Account: it copies the identity fields, stamps the time
 * in seconds and returns the same object for chaining. Its other fields hold the item's type,
 * origin, authors, subscription and public flags, and, when the item is a comment, the comment's
 * author and message.
 */
package flipboard.model;

import flipboard.service.Account;

import java.util.List;

public final class UsageItem extends UsageItemBase {
    public String type;
    public String origin;
    public String navigation;
    public long timestamp;
    public String username;
    public List<Author> authors;

    public boolean subscribed;

    public boolean isPublic;

    /**
     * Overwrites identity fields from section, clears authors, keeps an existing ImageInfo and
     * returns this for chaining.
     */
    public final UsageItem update(String navigation, String origin, Account section) {
        this.id = section.getId();
        this.title = section.getTitle();
        this.url = section.getUrl();
        this.sectionName = section.getName();
        this.sectionId = section.getSectionId();
        this.navigation = navigation;
        this.origin = origin;
        // An existing image object is reused so only its url changes. One is created when missing
        // because the next step writes into it and would otherwise throw NullPointerException.
        if (this.image == null) {
            this.image = new ImageInfo();
        }
        // Stores whatever Account.getImageUrl returns, which reads the section's getItemId().
        this.image.url = section.getImageUrl();
        // Seconds since the epoch, unlike UsageDeviceInfo.timestamp, which is in milliseconds.
        this.timestamp = System.currentTimeMillis() / 1000;
        // Authors from an earlier use are dropped, so the item describes only the new section.
        this.authors = null;
        return this;
    }

    /**
     * As a comment of an item (Category.items): its author's id on the service, name, app user id
     * (null for a service's author) and picture, and its text.
     */
    public String authorId;
    public String authorName;
    public String authorUserId;
    public ImageInfo authorImage;
    public String message;
}
