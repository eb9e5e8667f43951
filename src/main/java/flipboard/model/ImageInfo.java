/*
 * Holds an image's URL, size and server hints, bound from JSON, and judges whether the image may
 * be shown large.
 */
package flipboard.model;

public final class ImageInfo extends BaseModel {
    public String url;

    public String getUrl() {
        return url;
    }

    /**
     * Smallest width and height, in pixels, of a picture that may be shown large.
     */
    private static final int MIN_LARGE_SIZE = 200;

    /**
     * The server's notes on the picture, comma separated, e.g. "nocrop" (show it whole, uncut)
     * or "lowquality".
     */
    public String hints;
    /**
     * The picture's size in pixels, 0 when not known.
     */
    public int width;
    public int height;

    /**
     * True when the picture is too small to be shown large, or its size is not known.
     */
    public boolean isTooSmall() {
        // Example: 640x150 is too small since 150 < 200; an unknown size of 0 is always too small.
        return width < MIN_LARGE_SIZE || height < MIN_LARGE_SIZE;
    }

    /**
     * Width times height in pixels.
     */
    public int getArea() {
        return width * height;
    }

    public boolean isLowQuality() {
        // Looks for "lowquality" anywhere in the hint string; null hints mean not low quality.
        return hints != null && hints.contains("lowquality");
    }
}
