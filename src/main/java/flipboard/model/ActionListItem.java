/*
 * Gives action rows the ListItem answers they share: each is a placeholder with no title,
 * description or image of its own, so only a subclass's getType sets them apart.
 */
package flipboard.model;

/**
 * A row that stands for an action instead of content, e.g. loading the next page (its type,
 * TYPE_ACTION, is given by the subclass). It stands in for what the action brings, so it takes no
 * taps.
 */
public abstract class ActionListItem implements ListItem {
    @Override
    public boolean isPlaceholder() {
        return true;
    }

    /**
     * The row shows what the action brings, not words or a picture of its own.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }
}
