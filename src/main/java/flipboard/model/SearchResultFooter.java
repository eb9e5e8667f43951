/*
 * Footer row of search results: getType always returns TYPE_FOOTER, and the target link can be
 * changed.
 */
package flipboard.model;

/**
 * The last row of a search view's list, closing it; its link, when set, leads to more.
 */
public final class SearchResultFooter implements SearchResultItem {
    /**
     * Null until setTarget is called, since no constructor sets it.
     */
    private String target;

    @Override
    public int getType() {
        return TYPE_FOOTER;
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
