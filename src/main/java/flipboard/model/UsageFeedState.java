/*
 * Mutable state of one feed: ids, ungrouped items, items grouped by key, parsed blocks, tags,
 * filters and extras; UsageFeedData and UsageSectionState read and change it directly.
 */
package flipboard.model;

import flipboard.json.JsonObject;

import java.util.List;
import java.util.Map;

public final class UsageFeedState extends BaseModel {
    public List<String> ids;

    public List<UsageFeedItem> items;

    /*
     * Items split up by groups.
     */
    public Map<String, List<UsageFeedItem>> sectionItems;

    public List<StateSection> blocks;
    public List<String> tags;
    public List<String> hiddenTags;
    public JsonObject filters;
    public String title;
    public JsonObject extras;
    public boolean loaded;
}
