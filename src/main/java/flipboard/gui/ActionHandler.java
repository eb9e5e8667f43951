package flipboard.gui;

/**
 * A page that acts when it is shown.
 */
public interface ActionHandler {
    /**
     * The page is shown and, with scrollState 0, at rest.
     */
    void onPageStateChanged(boolean shown, int scrollState);
}
