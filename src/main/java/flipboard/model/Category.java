/*
 * Binds one UsageSet category: a paged list fills items and pageKey, social counts fill likes,
 * comments and shares, and the fields a use leaves out stay null or 0.
 */
package flipboard.model;

import java.util.List;

/**
 * A category of UsageSet: a page of a list the server gives in pages, e.g. the magazines an item is
 * in (FlipboardManager.fetchSectionItems), with the key of the next page, null on the last one;
 * also the social counts of an item (FeedItem.socialCounts).
 */
public final class Category extends BaseModel {
    public String id;
    public List<UsageItem> items;
    public String pageKey;
    public int likes;
    public int comments;
    public int shares;
}
