/*
 * Link to a feed item or section, identified by its url plus its id or sectionId.
 */
package flipboard.model;

import flipboard.util.ObjectUtil;

public class UsageFeedLink extends BaseModel {
    public String id;
    public String sectionId;
    public String title;
    public String url;

    /**
     * Example: the same url with ids "1" and "1" is equal, and so is the same url with ids "1" and
     * "2" but equal non-null sectionIds.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UsageFeedLink) {
            UsageFeedLink b = (UsageFeedLink) o;
            return b.url != null &&
                    this.url != null &&
                    ObjectUtil.stringEquals(b.url, url) &&
                    (b.id != null && this.id != null && b.id.equals(id) ||
                     b.sectionId != null && this.sectionId != null && ObjectUtil.stringEquals(b.sectionId, sectionId));
        }
        return false;
    }
}
