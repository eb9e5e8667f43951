/*
 * Names the two kinds of page a metered source can put before the reader.
 */
package flipboard.util;

/**
 * The kind of a metered source's page; name() is the string reported with its dismissal.
 */
public enum PageType {
    interstitialPage,
    roadblockPage
}
