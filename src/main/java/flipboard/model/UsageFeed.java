/*
 * Persistent holder for a list of feed items, with no behavior.
 */
package flipboard.model;

import java.util.List;

public final class UsageFeed extends PersistentModel {
    public List<FeedItem> items;
}
