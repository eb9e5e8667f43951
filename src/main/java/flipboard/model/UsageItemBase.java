/*
 * Plain base record of an item's id, title, url, section, description and image.
 */
package flipboard.model;

public class UsageItemBase extends BaseModel {
    public String id;
    public String title;
    public String url;
    public String sectionName;
    public String sectionId;
    public String description;
    public ImageInfo image;
}
