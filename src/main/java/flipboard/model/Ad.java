package flipboard.model;

import java.util.List;

/**
 * An ad the ad server placed in a section: shown as its own page at pageIndex.
 */
public final class Ad extends BaseModel {
    public int pageIndex;
    public List<AdAsset> assets;

    public int getPageIndex() {
        return pageIndex;
    }
}
