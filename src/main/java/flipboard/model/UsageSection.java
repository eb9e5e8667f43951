package flipboard.model;

import flipboard.util.ObjectUtil;

import java.util.List;

/**
 * A Section.
 */
public final class UsageSection extends BaseModel {
    public String id;
    public String service;
    public String userId;
    public ImageInfo item;
    public String title;
    public String url;
    public String feedUrl;
    public String sectionKey;
    public String displayName;
    public String contentType;
    public String sourceName;
    public String locale;
    public SectionMetadata metadata;
    public boolean pinned;
    public boolean hidden;
    public String sectionPath;
    public String filterKey;
    public String filterValue;
    public List<UsageSectionItem> tags;
    public String tagName;
    public boolean visible = true;

    /**
     * Hashes a subset of the fields equals compares (sectionKey is left out), so equal sections
     * still hash alike. A field added here must also be added to equals.
     */
    @Override
    public final int hashCode() {
        int hash = 3;
        // Multiplier 61 and null counts as 0. Int overflow wraps, which is fine for a hash.
        hash = 61 * hash + (id != null ? id.hashCode() : 0);
        hash = 61 * hash + (title != null ? title.hashCode() : 0);
        hash = 61 * hash + (url != null ? url.hashCode() : 0);
        hash = 61 * hash + (feedUrl != null ? feedUrl.hashCode() : 0);
        hash = 61 * hash + (displayName != null ? displayName.hashCode() : 0);
        hash = 61 * hash + (contentType != null ? contentType.hashCode() : 0);
        hash = 61 * hash + (sourceName != null ? sourceName.hashCode() : 0);
        hash = 61 * hash + (locale != null ? locale.hashCode() : 0);
        hash = 61 * hash + (hidden ? 1 : 0);
        hash = 61 * hash + (sectionPath != null ? sectionPath.hashCode() : 0);
        hash = 61 * hash + (filterKey != null ? filterKey.hashCode() : 0);
        hash = 61 * hash + (filterValue != null ? filterValue.hashCode() : 0);
        hash = 61 * hash + (item != null ? item.hashCode() : 0);
        hash = 61 * hash + (visible ? 1 : 0);
        return hash;
    }

    @Override
    public final boolean equals(Object o) {
        // pinned, metadata, tags and tagName are not compared, so a pinned and an unpinned copy
        // are equal.
        if (o instanceof UsageSection) {
            UsageSection b = (UsageSection) o;
            return ObjectUtil.equals(id, b.id) &&
                    ObjectUtil.equals(item, b.item) &&
                    ObjectUtil.equals(title, b.title) &&
                    ObjectUtil.equals(url, b.url) &&
                    ObjectUtil.equals(feedUrl, b.feedUrl) &&
                    ObjectUtil.equals(sectionKey, b.sectionKey) &&
                    ObjectUtil.equals(displayName, b.displayName) &&
                    ObjectUtil.equals(contentType, b.contentType) &&
                    ObjectUtil.equals(sourceName, b.sourceName) &&
                    ObjectUtil.equals(locale, b.locale) &&
                    ObjectUtil.equals(sectionPath, b.sectionPath) &&
                    ObjectUtil.equals(filterKey, b.filterKey) &&
                    ObjectUtil.equals(filterValue, b.filterValue) &&
                    visible == b.visible &&
                            hidden == b.hidden;
        }
        return false;
    }

    /**
     * The item id is the image's URL; null when there is no item.
     */
    public final String getItemId() {
        return item != null ? item.getUrl() : null;
    }

    /**
     * Creates the ImageInfo on first use; an existing one keeps its other fields.
     */
    public final void setItemId(String itemId) {
        if (item == null) {
            item = new ImageInfo();
        }
        item.url = itemId;
    }

    /**
     * For an account: the user name with the service.
     */
    public String userName;
}
