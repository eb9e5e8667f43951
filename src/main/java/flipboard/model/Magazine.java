package flipboard.model;

public final class Magazine extends BaseModel {
    public String remoteid;
    public String sectionId;
    public String service;
    public ImageInfo image;
    public String feedType;

    public ImageInfo getImage() {
        return image;
    }

    public String getFeedType() {
        return feedType;
    }

    public String title;
}
