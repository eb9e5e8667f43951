/*
 * Holds a first-run category from JSON. Two entries with the same remoteId are equal whatever
 * their titles or images, so a Set keeps just one of them; hashCode uses remoteId alone to agree
 * with that.
 */
package flipboard.model;

/**
 * A category offered at first run. Equal by remoteId, so it can be kept in a Set.
 */
public final class CategoryEntry extends BaseModel {
    public String remoteId;
    public String title;
    public boolean preselected;
    public String activeImage;
    public String maskImage;

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryEntry && remoteId != null && remoteId.equals(((CategoryEntry) o).remoteId);
    }

    @Override
    public int hashCode() {
        return remoteId != null ? remoteId.hashCode() : 0;
    }
}
