/*
 * Feed link carrying extra JSON values; its equality drives list de-duplication.
 */
package flipboard.model;

import flipboard.json.JsonObject;
import flipboard.util.ObjectUtil;

public final class UsageFeedItem extends UsageFeedLink {
    public JsonObject values;

    /**
     * Both URLs must be non-null and match, plus matching non-null ids or matching non-null
     * sectionIds; an item with a null url is never equal, even to itself.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof UsageFeedItem) {
            UsageFeedItem b = (UsageFeedItem) o;
            return b.url != null &&
                    this.url != null &&
                    ObjectUtil.stringEquals(b.url, url) &&
                    (b.id != null && this.id != null && b.id.equals(id) ||
                     b.sectionId != null && this.sectionId != null && ObjectUtil.stringEquals(b.sectionId, sectionId));
        }
        return false;
    }
}
