/*
 * Holds a feed group bound from JSON, where items, impression and sidebar place come from the
 * server, plus a provider the client sets. isSameGroup matches groups by type and sidebar place
 * only, so a newer copy with different items still counts as the same group.
 */
package flipboard.model;

import flipboard.service.FeedGroupProvider;
import flipboard.util.ObjectUtil;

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
     * Figures a profile's group shows, e.g. "magazineCount" and "readers".
     */
    public List<UsageSectionItem> stats;

    /**
     * Whether the other group is this one, maybe with other items: the same type shown at the same
     * place.
     */
    public boolean isSameGroup(FeedGroup other) {
        // A null other or a different type never matches.
        if (other == null || !ObjectUtil.stringEquals(type, other.type)) {
            return false;
        }
        SidebarGroup place = other.getSidebarGroup();
        // When either side has no sidebar place, they match only when both lack one.
        if (sidebarGroup == null || place == null) {
            return sidebarGroup == place;
        }
        // With both placed, sidebar type and pageIndex must both agree; pageIndex 2 and 3 of one
        // type are different groups.
        return ObjectUtil.stringEquals(sidebarGroup.type, place.type) && sidebarGroup.pageIndex == place.pageIndex;
    }

    /**
     * What the group's items come from; not part of the group's JSON.
     */
    private transient FeedGroupProvider provider;

    public void setProvider(FeedGroupProvider provider) {
        this.provider = provider;
    }
}
