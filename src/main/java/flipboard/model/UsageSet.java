/*
 * Persistent holder for a list of categories, with no behavior.
 */
package flipboard.model;

import java.util.List;

public final class UsageSet extends PersistentModel {
    public List<Category> categories;
}
