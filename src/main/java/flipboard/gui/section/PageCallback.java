package flipboard.gui.section;

/**
 * A page item interface with page index.
 */
public interface PageCallback {
    /**
     * index is the page's position.
     */
    void setPage(int index);

    void refresh();
}
