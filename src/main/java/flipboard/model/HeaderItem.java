/*
 * An immutable header row: title and identifier are set once by the constructor, and it answers
 * ListItem with TYPE_HEADER, no description or image, and not a placeholder.
 */
package flipboard.model;

/**
 * A header row over the rows below it.
 */
public final class HeaderItem implements ListItem {
    public final String title;
    /**
     * What the header stands for, when rows are told apart by it; null for a plain header.
     */
    public final String identifier;

    /**
     * Pass a null identifier for a plain header.
     */
    public HeaderItem(String title, String identifier) {
        this.title = title;
        this.identifier = identifier;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A header is its title alone.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    /**
     * A header stands for the rows below it, not for something to come.
     */
    @Override
    public boolean isPlaceholder() {
        return false;
    }
}
