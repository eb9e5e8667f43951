/*
 * Holds an item's byline as bound from JSON: a ready label plus the authors behind it.
 */
package flipboard.model;

import java.util.List;

/**
 * Who an item is by, as the item words it: the label to show (e.g. "by Ana Ruiz") and the authors
 * it names, the first being the one the label links to.
 */
public final class AuthorInfo extends BaseModel {
    public String label;
    public List<Author> authors;
}
