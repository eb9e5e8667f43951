/*
 * Sends one "item" tracking event for each opened feed item, carrying its id, type and service.
 * The class holds no state and cannot be instantiated.
 */
package flipboard.tracking;

import flipboard.io.TrackingEvent;
import flipboard.model.FeedItem;

/**
 * Reports the items the user opens, as "item" tracking events.
 */
public final class ItemTracker {

    private ItemTracker() {
    }

    public static void track(FeedItem item) {
        TrackingEvent event = new TrackingEvent("item");
        event.set("action", "opened");
        event.set("itemIdentifier", item.id);
        event.set("itemType", item.type);
        event.setServiceName(item.service);
        event.send();
    }
}
