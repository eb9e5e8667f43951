/*
 * Holds two lists of category entries: all categories and defaults.
 */
package flipboard.model;

import java.util.List;

public final class UsagePages extends BaseModel {
    public List<CategoryEntry> categories;
    public List<CategoryEntry> defaults;
}
