package flipboard.model;

public final class ImageInfo extends BaseModel {
    public String url;

    public String getUrl() {
        return url;
    }

    /**
     * The image's size in pixels, 0 when not known.
     */
    public int width;
    public int height;
}
