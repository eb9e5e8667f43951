/*
 * Pairs an Ad with an asset chosen after construction; AdManager.getAdPage sets imageAsset right
 * after creating the page.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.AdAsset;

/**
 * An ad to show as a page, with the asset picked for the page size; null imageAsset when none fits.
 */
public final class AdPage {
    public final Ad ad;
    public AdAsset imageAsset;

    public AdPage(Ad ad) {
        this.ad = ad;
    }
}
