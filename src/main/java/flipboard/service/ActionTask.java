/*
 * Abstract result callback that turns a finished item action into an item usage event. The event
 * is tagged with the item id and, when the screen is known, the page name, then sent without
 * waiting.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.model.EventType;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;

/**
 * The callback of an action the user takes on an item that the server carries out (like, unlike).
 * Once the server did it, the client calls onActionComplete, which records the action as a usage
 * event of the screen it was taken on.
 */
public abstract class ActionTask implements ResultCallback {

    /**
     * action is a UsageAction's name, e.g. "like"; activity may be null when the screen is not
     * known.
     */
    public void onActionComplete(FlipboardActivity activity, String action, String itemId) {
        // valueOf throws IllegalArgumentException when action is not the exact name of a
        // UsageAction constant, so callers must pass matching names.
        UsageEvent event = new UsageEvent(UsageAction.valueOf(action), EventType.item);
        event.setValue("item_id", itemId);
        // Without a screen the event simply carries no page value.
        if (activity != null) {
            event.setValue("page", activity.getPageName());
        }
        event.sendAsync();
    }
}
