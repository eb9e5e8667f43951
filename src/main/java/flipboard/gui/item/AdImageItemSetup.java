/*
 * A Runnable that resizes an ad item's image view to the ad page size when it runs on the main
 * thread.
 */
package flipboard.gui.item;

import android.graphics.Point;
import android.view.ViewGroup;

import flipboard.service.AdManager;

/**
 * Gives the ad's image the ad page size (AdManager.getAdSize), the size its tap regions are
 * mapped to. Posted to the main thread, since ad items may be inflated on a background thread.
 */
final class AdImageItemSetup implements Runnable {
    final AdImageItemTablet item;

    AdImageItemSetup(AdImageItemTablet item) {
        this.item = item;
    }

    @Override
    public final void run() {
        Point size = AdManager.getAdSize();
        // The existing layout params are changed in place, so the image view must already have
        // them. setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = item.imageView.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        item.imageView.setLayoutParams(params);
    }
}
