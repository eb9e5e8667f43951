package flipboard.model;

/**
 * A category of UsageSet; also the social counts of an item (FeedItem.socialCounts).
 */
public final class Category extends BaseModel {
    public int likes;
    public int comments;
    public int shares;
}
