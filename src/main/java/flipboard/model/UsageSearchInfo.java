/*
 * Plain record of a search's query, type, source and result id.
 */
package flipboard.model;

public final class UsageSearchInfo extends BaseModel {
    public String query;
    public String type;
    public String source;
    public String resultId;
}
