/*
 * An immutable notice built by FeedItem.notifySocialUpdate, naming the changed item and shared by
 * all its containers.
 */
package flipboard.model;

/**
 * A change of an item's social state, sent to the item's registered ItemContainers.
 */
public final class ItemEvent {
    /**
     * The item that changed.
     */
    public final FeedItem item;

    public ItemEvent(FeedItem item) {
        this.item = item;
    }
}
