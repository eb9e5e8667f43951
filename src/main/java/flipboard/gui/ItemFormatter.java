package flipboard.gui;

import android.content.Context;

import flipboard.model.FeedItem;

/**
 * Words about items for their views.
 */
public class ItemFormatter {

    /**
     * Where the item comes from, its site, e.g. "example.com"; null when not known.
     */
    public static String getSubtitle(Context context, FeedItem item) {
        if (item.sourceDomain != null && item.sourceDomain.length() > 0) {
            return item.sourceDomain;
        }
        return null;
    }
}
