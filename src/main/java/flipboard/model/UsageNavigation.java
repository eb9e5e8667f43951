/*
 * Position in navigation with its filter and entry; position starts at -1.
 */
package flipboard.model;

public final class UsageNavigation extends BaseModel {
    public OverrideFilter filter;
    public CategoryEntry entry;
    public int position = -1;
}
