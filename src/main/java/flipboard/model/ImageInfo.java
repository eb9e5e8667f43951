package flipboard.model;

public final class ImageInfo extends BaseModel {
    public String url;

    public String getUrl() {
        return url;
    }
}
