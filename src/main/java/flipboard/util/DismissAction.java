package flipboard.util;

/**
 * How the reader left a metered source's page (the interstitial or the roadblock), as it is
 * reported (ContentUtil.reportDismiss, reportRoadblock); name() is the string sent.
 */
public enum DismissAction {
    /**
     * Left without using the page's links, e.g. flipped away or closed the screen.
     */
    cancel,
    /**
     * Went on to read the article the interstitial names.
     */
    next,
    /**
     * Skipped the article, on to the section's pages.
     */
    skip,
    /**
     * Went on to the section's pages from the roadblock.
     */
    section,
    /**
     * Went to other sources (the contents) from the roadblock.
     */
    otherSource
}
