/*
 * Runnable that applies the event item's socialCounts to an AttributionPhone.
 */
package flipboard.gui.section;

import flipboard.model.ItemEvent;

/**
 * Shows an item's new social state in its attribution row: counts and buttons (on the main
 * thread).
 */
final class SocialUpdateListener implements Runnable {
    final AttributionPhone attribution;
    final ItemEvent event;

    SocialUpdateListener(AttributionPhone attribution, ItemEvent event) {
        this.attribution = attribution;
        this.event = event;
    }

    @Override
    public final void run() {
        // Only the counts are read from the event, and both the event and its item must be
        // non-null.
        attribution.updateCounts(event.item.socialCounts);
    }
}
