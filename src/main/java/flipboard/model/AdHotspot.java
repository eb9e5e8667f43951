/*
 * A hotspot's rectangle, link and click-report URL, bound from JSON as plain fields.
 */
package flipboard.model;

/**
 * A tappable rectangle of an ad image, in the image's pixels: a tap opens url and reports the
 * click to clickValue, the server's click URL.
 */
public final class AdHotspot extends BaseModel {
    public int x;
    public int y;
    public int width;
    public int height;
    public String url;
    public String clickValue;
}
