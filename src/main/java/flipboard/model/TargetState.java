/*
 * Plain data record: a target's service, remote id, image, feed type, layout and item base.
 */
package flipboard.model;

public final class TargetState extends BaseModel {
    public String service;
    public String remoteId;
    public ImageInfo image;
    public String feedType;
    public UsageLayout layout;
    public UsageItemBase itemBase;
}
