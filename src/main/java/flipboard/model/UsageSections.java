/*
 * Persistent group of sections and feed data with an optional parent.
 */
package flipboard.model;

import flipboard.json.JsonObject;

import java.io.IOException;
import java.util.List;

public final class UsageSections extends PersistentModel {
    public boolean enabled = true;
    public String name;
    public List<UsageSection> sections;
    public List<Magazine> magazines;
    public List<UsageFeedData> feedData;
    public JsonObject values;
    public List<UsageSection> allSections;
    public int count;
    public UsageSections parent;

    /**
     * Goes up one level only: a parent's own parent is ignored.
     */
    public final UsageSections root() {
        return this.parent != null ? this.parent : this;
    }

    /**
     * Needs parent set and its feedData non-empty; unlike root(), it never falls back to this.
     */
    public final void writeBlocks(List<List<JsonObject>> blockLists) throws IOException {
        parent.feedData.get(0).writeBlocks(blockLists);
    }
}
