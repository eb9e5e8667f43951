/*
 * Runnable that rebinds an AttributionPhone to its own fromSection and item.
 */
package flipboard.gui.section;

/**
 * Binds an attribution row again to its section and item, so it shows what they hold now.
 */
final class RefreshTask implements Runnable {
    final AttributionPhone attribution;

    RefreshTask(AttributionPhone attribution) {
        this.attribution = attribution;
    }

    @Override
    public final void run() {
        // Skipped while no item is bound.
        if (attribution.item != null) {
            attribution.bindSection(attribution.fromSection, attribution.item);
        }
    }
}
