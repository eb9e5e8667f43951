package flipboard.model;

/**
 * A view that shows an item and hears of changes to the item's social state (likes, comments,
 * shares) while it is registered with the item (FeedItem.register).
 */
public interface ItemContainer {
    /**
     * Called on the thread that changed the item, which need not be the main thread.
     */
    void onSocialUpdate(ItemEvent event);
}
