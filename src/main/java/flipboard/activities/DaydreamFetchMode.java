/*
 * Fetch modes of the screen saver; the preference stores the name, and the ordinal indexes the
 * label array and the dialog's positions.
 */
package flipboard.activities;

/**
 * When the screen saver fetches new items to show: only on Wi-Fi, on any network, or never (it
 * shows the items already stored). The order is the order of FlipboardDreamSettings' labels.
 */
public enum DaydreamFetchMode {
    WIFI_ONLY,
    ALWAYS,
    NEVER
}
