/*
 * The common face of the rows of plain lists. Each row reports a type constant, a title, an
 * optional description and image, and whether it is a placeholder; HeaderItem, FeedItem, FeedInfo
 * and the ActionListItem subclasses are such rows.
 */
package flipboard.model;

/**
 * A row of the app's plain lists (gui.GenericAdapter, the drawer's magazines). Its type tells what
 * it is, and so how it is shown and what a tap on it does.
 */
public interface ListItem {
    /** A header over the rows below it (HeaderItem); takes no taps. */
    int TYPE_HEADER = 1;
    /** An item, e.g. a notification (FeedItem). */
    int TYPE_ITEM = 2;
    /** A section to open (UsageTarget). */
    int TYPE_SECTION = 4;
    /** A service the user can connect an account with (FeedInfo). */
    int TYPE_SERVICE = 5;
    /** A row that stands for an action, e.g. loading more rows (ActionListItem); takes no taps. */
    int TYPE_ACTION = 12;

    /**
     * Returns one of the TYPE_ constants above.
     */
    int getType();

    /**
     * May be null, as action rows have no title.
     */
    String getTitle();

    /**
     * The second line of the row, or null for none.
     */
    String getDescription();

    /**
     * The row's picture, or null for none.
     */
    String getImageUrl();

    /**
     * Whether the row stands in for something that isn't there (yet); such rows take no taps.
     */
    boolean isPlaceholder();
}
