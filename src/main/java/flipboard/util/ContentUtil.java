package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.FeedItem;

/**
 * What the app can do with an item's content.
 */
public final class ContentUtil {

    private ContentUtil() {
    }

    /**
     * How a detail screen shows the item, by its type: images, albums and audio as such; a video
     * as a video when an app on the device plays it, otherwise its web page; any other item with
     * a web address as its web page. Statuses and sections, which open otherwise, and items with
     * nothing to show get NONE.
     */
    public static DetailType getDetailType(Context context, FeedItem item) {
        if (item.type == null || item.type.equals("status") || item.type.equals("section")) {
            return DetailType.NONE;
        }
        switch (item.type) {
            case "image":
                return DetailType.IMAGE;
            case "album":
                return DetailType.ALBUM;
            case "audio":
                return DetailType.AUDIO;
            default:
                break;
        }
        if (item.sourceUrl == null) {
            return DetailType.NONE;
        }
        if (item.type.equals("video")) {
            Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.sourceUrl), "video/*");
            if (play.resolveActivity(context.getPackageManager()) != null) {
                return DetailType.VIDEO;
            }
        }
        return DetailType.WEB;
    }
}
