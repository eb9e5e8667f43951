/*
 * State of one search: result sections, page number, query, suggested sections, search info and
 * extra JSON values.
 */
package flipboard.model;

import flipboard.json.JsonObject;

import java.util.List;

public final class UsageSearchState extends BaseModel {
    public List<UsageSection> results;
    public int page;
    public String query;
    public List<UsageSection> suggestedSections;
    public UsageSearchInfo searchInfo;
    public JsonObject values;
}
