/*
 * Persistent wrapper around one UsageFeedData, whose feed state holds ids, ungrouped and grouped
 * items, blocks, tags and filters; membership tests read these lists and mutators change them,
 * setting dirty on a change. Except for isEmpty and isAuthorMuted, the methods dereference
 * feedData and feedState unchecked, so the null feedData the no-arg constructor leaves must be set
 * first.
 */
package flipboard.model;

import flipboard.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsageSectionState extends PersistentModel {
    static final String USER = "user";

    public String type = USER;
    public String sectionId;
    public int count;
    public UsageFeedData feedData;
    /**
     * Transient, so it is not saved. Mutators set it and nothing here clears it.
     */
    public transient boolean dirty;

    public UsageSectionState() {}

    /**
     * Shares, rather than copies, the root's first feed data; that list must be non-empty.
     */
    public UsageSectionState(UsageSections sections) {
        this.feedData = sections.root().feedData.get(0);
    }

    /**
     * Copies other's feed data through its copy constructor; type keeps its default, and sectionId
     * and count stay unset.
     */
    public UsageSectionState(UsageSectionState other) {
        this.feedData = new UsageFeedData(other == null ? null : other.feedData);
    }

    public final boolean isEmpty() {
        return feedData == null;
    }

    /**
     * False only when ids is null; an ArrayList's add always succeeds, so a repeated id is
     * appended again.
     */
    public final boolean addId(String id) {
        if (feedData.feedState.ids == null || !feedData.feedState.ids.add(id)) {
            return false;
        } else {
            dirty = true;
        }
        return true;
    }

    public final boolean isSourceMuted(String id) {
        return feedData.feedState.ids != null && feedData.feedState.ids.contains(id);
    }

    /**
     * Needs blocks non-null, as the copy constructor ensures.
     */
    public final void addSection(StateSection block) {
        this.feedData.feedState.blocks.add(block);
    }

    /**
     * A non-null groupId picks that group's list, which is created and stored if absent even when
     * nothing is added; a null groupId picks the ungrouped list.
     */
    public final boolean addItems(List<UsageFeedItem> items, String groupId) {
        List<UsageFeedItem> listToAdd;
        if (groupId != null) {
            UsageFeedState groupedState = this.feedData.feedState;
            if (groupedState.sectionItems == null) {
                groupedState.sectionItems = new HashMap<>();
            }
            listToAdd = groupedState.sectionItems.get(groupId);
            if (listToAdd == null) {
                listToAdd = new ArrayList<>();
                this.feedData.feedState.sectionItems.put(groupId, listToAdd);
            }
        } else {
            UsageFeedState groupedState = this.feedData.feedState;
            if (groupedState.items == null) {
                groupedState.items = new ArrayList<>();
            }
            listToAdd = groupedState.items;
        }
        int addCount = 0;
        for (UsageFeedItem item: items) {
            // we need an id and a URL for de-duping
            if ((item.id != null || item.sectionId != null) && item.url != null) {
                // Uses UsageFeedItem.equals, so repeats in the input go in once: [A(id 1, url u),
                // A'(id 1, url u), B(url null)] adds just A and returns true.
                if (!listToAdd.contains(item)) {
                    listToAdd.add(item);
                    addCount++;
                }
            }
        }
        // OR'd, so a call that adds nothing keeps earlier changes marked.
        dirty |= addCount > 0;
        return addCount > 0;
    }

    /**
     * A missing group removes nothing, but a null sectionItems map falls back to the ungrouped
     * list; each input item removes at most one equal entry.
     */
    public final boolean removeItems(List<UsageFeedItem> items, String sectionId) {
        int removeCount = 0;
        List<UsageFeedItem> listToRemove;
        if (sectionId != null && feedData.feedState.sectionItems != null) {
            listToRemove = feedData.feedState.sectionItems.get(sectionId);
        } else {
            listToRemove = feedData.feedState.items;
        }
        if (listToRemove != null) {
            for (UsageFeedItem item: items) {
                if (listToRemove.remove(item)) {
                    removeCount++;
                }
            }
        }
        // OR'd, so a call that removes nothing keeps earlier changes marked.
        dirty |= removeCount > 0;
        return removeCount > 0;
    }

    /**
     * The ungrouped list is checked first, whatever sectionId is.
     */
    public final boolean isAuthorMuted(UsageFeedItem item, String sectionId) {
        boolean found;
        if (feedData == null || feedData.feedState == null) {
            found = false;
        } else if (feedData.feedState.items != null && feedData.feedState.items.contains(item)) {
            found = true;
        } else if (sectionId != null && feedData.feedState.sectionItems != null) {
            List<UsageFeedItem> sectionItems = feedData.feedState.sectionItems.get(sectionId);
            found = sectionItems != null && sectionItems.contains(item);
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Cursor "42" gives 42 and null gives -1; non-numeric text throws NumberFormatException.
     */
    public final int getRevision() {
        return feedData.cursor == null ? -1 : Integer.parseInt(feedData.cursor);
    }

    /**
     * Returns the live list, and edits made through it don't set dirty.
     */
    public final List<String> getActiveSectionIds() {
        return feedData.feedState.tags;
    }

    public final void setActiveSectionIds(List<String> tags) {
        this.feedData.feedState.tags = tags;
        dirty = true;
    }

    /**
     * Never null: an empty JsonObject when filters is unset.
     */
    public final JsonObject getUserInfo() {
        return this.feedData.feedState.filters == null ? new JsonObject() : new JsonObject(this.feedData.feedState.filters);
    }

    public final void setUserInfo(JsonObject filters) {
        this.feedData.feedState.filters = filters;
        dirty = true;
    }
}
