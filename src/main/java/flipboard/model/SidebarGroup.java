/*
 * Two plain values: a layout type string and the earliest page index for the group.
 */
package flipboard.model;

/**
 * Where a section's sidebar group is shown: as a page of type "pageboxList" or "pageboxGrid",
 * no earlier than page pageIndex.
 */
public final class SidebarGroup extends BaseModel {
    public String type;
    public int pageIndex;
}
