/*
 * Holds an ad bound from JSON and picks which of its assets to draw on a page. bestAssetFor scores
 * each asset by how far its width-to-height ratio lies from the page's, and breaks ties by how far
 * its width lies from the page's width.
 */
package flipboard.model;

import java.util.List;

/**
 * An ad the ad server placed in a section: shown as its own page at pageIndex. Its impression and
 * click URLs are the server's, relative to its base URL (see AdManager).
 */
public final class Ad extends BaseModel {
    public int pageIndex;
    public List<AdAsset> assets;
    public String id;
    /**
     * Who the ad is for, e.g. the advertiser's name.
     */
    public String title;
    /**
     * Called when the ad's page is shown.
     */
    public String impressionValue;
    /**
     * Sent along with each click on the ad.
     */
    public List<String> clickTrackingIds;

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The asset whose shape is closest to a page of width by height; of equally close ones, the one
     * whose width is closest. Null when the ad has no assets.
     */
    public AdAsset bestAssetFor(int width, int height) {
        AdAsset best = null;
        if (assets != null) {
            // The ratio is taken in float, so a 1024 by 768 page gives 1.333 and not the integer
            // 1.
            float pageRatio = 1.0f * width / height;
            for (AdAsset asset : assets) {
                // The first asset is taken without scoring; later ones replace it only when
                // strictly better, so of exact equals the earlier one stays.
                if (best == null) {
                    best = asset;
                    continue;
                }
                float ratioDiff = Math.abs(1.0f * asset.width / asset.height - pageRatio);
                float bestRatioDiff = Math.abs(1.0f * best.width / best.height - pageRatio);
                // Example on a 1024x768 page: assets 2048x1536 and 1024x768 both differ by 0 in
                // ratio, so the width gaps of 1024 and 0 pick 1024x768.
                if (ratioDiff < bestRatioDiff
                        || ratioDiff == bestRatioDiff && Math.abs(asset.width - width) < Math.abs(best.width - width)) {
                    best = asset;
                }
            }
        }
        // An empty asset list also gives null.
        return best;
    }
}
