package flipboard.activities;

/**
 * A drawer of the section screen that follows the section shown.
 */
public interface DrawerCallback {
    /**
     * The section was fetched anew while shown.
     */
    void selectSection(String remoteId);

    /**
     * The screen is shown again: the drawer fetches anew what may have changed meanwhile.
     */
    void onRefresh();
}
