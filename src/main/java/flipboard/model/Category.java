package flipboard.model;

import java.util.List;

/**
 * A category of UsageSet; also the social counts and entries of an item (FeedItem.socialCounts).
 */
public final class Category extends BaseModel {

    /**
     * Social counts of an item (FeedItem.socialCounts), and its social entries, e.g. its comments
     * (type "comment").
     */
    public int likes;
    public int comments;
    public int shares;
    public List<UsageSource2> items;
}
