/*
 * Runnable that refreshes an AttributionTablet's subtitle after an item event.
 */
package flipboard.gui.section;

import flipboard.model.ItemEvent;

/**
 * Shows an item's new social state in its tablet attribution: the subtitle and colours (on the
 * main thread).
 */
final class SubscribeRunnable implements Runnable {
    final AttributionTablet attribution;
    final ItemEvent event;

    SubscribeRunnable(AttributionTablet attribution, ItemEvent event) {
        this.attribution = attribution;
        this.event = event;
    }

    @Override
    public final void run() {
        // Skipped while no item is bound; the event itself is never read here.
        if (attribution.item != null) {
            attribution.updateSubtitle();
        }
    }
}
