/*
 * Fields shared by the guide's leaf nodes, bound from JSON.
 */
package flipboard.model;

public abstract class ContentItem extends ContentNode {
    public String service;
    public String remoteId;
    public ImageInfo image;
    public String feedType;
}
