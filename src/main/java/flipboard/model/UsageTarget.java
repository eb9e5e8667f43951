/*
 * Content item for a section entry in lists and search results, filled either from a Magazine or
 * from a TargetState. The two copy methods overlap on service, remote id, image and feed type but
 * otherwise differ. The interface getters read its fields directly.
 */
package flipboard.model;

import java.util.List;

public class UsageTarget extends ContentItem implements ListItem, SearchResultItem {
    public boolean locked;
    public boolean hidden;
    public String title;
    public String description;
    public String icon;
    public String url;
    public String feedUrl;
    public String sourceId;
    public String label;
    public String tag;
    public UsageItemBase itemBase;
    public UsageLayout layout;

    public String sectionId;
    public List<UsageTarget> children;

    /**
     * Leaves layout and itemBase as they are.
     */
    public final void copyFromMagazine(Magazine magazine) {
        service = magazine.service;
        remoteId = magazine.remoteid;
        image = magazine.getImage();
        feedType = magazine.getFeedType();
        this.sectionId = magazine.sectionId;
        title = magazine.title;
    }

    /**
     * Leaves title and sectionId as they are, so copying from a magazine first keeps its title.
     */
    public final void copyFromState(TargetState theState) {
        service = theState.service;
        remoteId = theState.remoteId;
        image = theState.image;
        feedType = theState.feedType;
        layout = theState.layout;
        itemBase = theState.itemBase;
    }

    @Override
    public final int getType() {
        return ListItem.TYPE_SECTION;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * How the content guide shows it, or null for a plain row.
     */
    public TocTile tile;
    /**
     * Its place in the content guide's layout, when the guide gives one.
     */
    public Integer position;

    /**
     * Reads this class's title field, the one that setTitle and copyFromMagazine write.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Null when no image is set.
     */
    @Override
    public String getImageUrl() {
        return image != null ? image.getUrl() : null;
    }

    /**
     * A target always stands for its section.
     */
    @Override
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * A locked target can't be opened.
     */
    public boolean isEnabled() {
        // hidden plays no part here.
        return !locked;
    }

    /**
     * The target's link.
     */
    @Override
    public String getTarget() {
        return url;
    }

    /**
     * Writes url, so getTarget returns the new value.
     */
    @Override
    public void setTarget(String target) {
        url = target;
    }
}
