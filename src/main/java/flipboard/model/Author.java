/*
 * Describes one author bound from JSON; FeedItem.getPrimaryAuthor picks the entry with primary
 * set, else the list's first, and AuthorInfo lists authors beside its label.
 */
package flipboard.model;

/**
 * An author or topic attached to an item; type "topic" marks a topic.
 */
public final class Author extends BaseModel {
    public String remoteId;
    public String type;
    public String name;
    /**
     * The service the author writes on, e.g. "flipboard"; "user" for one of the app's users.
     */
    public String service;
    public String userId;
    public String firstName;
    public String lastName;
    public String avatarUrl;
    /**
     * Set on the item's main author when it has several.
     */
    public boolean primary;

    /**
     * Whether the user can follow this author's section.
     */
    public boolean followable;
}
