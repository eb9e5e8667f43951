/*
 * Header row of search results: a fixed title and a target link given at construction. getType
 * always returns TYPE_HEADER.
 */
package flipboard.model;

/**
 * A header of a search view's list: the title of the rows below it, and the link that shows all of
 * them, or null.
 */
public final class SearchResultHeader implements SearchResultItem {
    public final String title;
    /**
     * Not final, unlike title, because setTarget may replace it after construction.
     */
    private String target;

    public SearchResultHeader(String title, String target) {
        this.title = title;
        this.target = target;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }
}
