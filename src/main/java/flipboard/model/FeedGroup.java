package flipboard.model;

import java.util.List;

/**
 * A group of items that a section's feed carries beside its items, e.g. related sections shown on
 * a pagebox page.
 */
public final class FeedGroup extends BaseModel {
    public String type;
    public List<FeedItem> items;
    public boolean enabled = true;
    /**
     * Ad-server URL to call when the group was shown, or null.
     */
    public String impression;
    public SidebarGroup sidebarGroup;

    public SidebarGroup getSidebarGroup() {
        return sidebarGroup;
    }

    /**
     * Counts the group shows with its items, e.g. a profile's magazine and reader counts.
     */
    public List<KeyValue> stats;
}
