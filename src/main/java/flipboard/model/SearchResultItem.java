/*
 * Common contract of search rows: a type constant saying which kind of row it is, and a link that
 * can be set.
 */
package flipboard.model;

/**
 * A row of a search view (gui.FLSearchView): a header, a section to open (UsageTarget, type 4) or
 * the footer under the list.
 */
public interface SearchResultItem {
    /**
     * The three type values are distinct, so comparing getType() with them tells the kinds apart.
     */
    int TYPE_HEADER = 1;
    int TYPE_FOOTER = 2;
    int TYPE_SECTION = 4;

    int getType();

    /**
     * The link the row leads to, or null.
     */
    String getTarget();

    void setTarget(String target);
}
