/*
 * One ad image bound from JSON; Ad.bestAssetFor compares its width and height with a page's.
 */
package flipboard.model;

import java.util.List;

/**
 * One image of an ad, made for one page size, with the tappable areas on it (in image pixels).
 */
public final class AdAsset extends BaseModel {
    public int width;
    public int height;
    /**
     * The image's URL.
     */
    public String image;
    public List<AdHotspot> hotspots;
}
