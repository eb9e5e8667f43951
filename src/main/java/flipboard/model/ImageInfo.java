package flipboard.model;

public final class ImageInfo extends BaseModel {
    public String url;

    public String getUrl() {
        return url;
    }

    /**
     * The picture's size in pixels; 0 when the server didn't say.
     */
    public int width;
    public int height;

    /**
     * The picture's pixel count; 0 when its size is unknown.
     */
    public int getArea() {
        return width * height;
    }
}
