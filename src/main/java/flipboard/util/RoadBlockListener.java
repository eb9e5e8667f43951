/*
 * Implemented by a metered page, so the code dismissing it can ask its kind and give it the action
 * to report.
 */
package flipboard.util;

/**
 * A metered source's page (the interstitial or the roadblock): what it is, and the action its
 * dismissal is reported with once the reader leaves it.
 */
public interface RoadBlockListener {
    PageType getPageType();

    void setDismissAction(DismissAction action);
}
