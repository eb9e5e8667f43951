package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section2;

/**
 * Actions on an item's links and buttons.
 */
public final class LinkifyUtil {

    /**
     * Flips the item out of its section: hands its title and text to the system's share sheet.
     */
    public static void shareFeedItem(FeedItem item, FlipboardActivity activity, Section2 section) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, item.text);
        activity.startActivity(Intent.createChooser(intent, section != null ? section.getTitle() : item.getTitle()));
    }

    /**
     * Opens the web page the item comes from; an item without one opens nothing.
     */
    public static void openFeedItem(FlipboardActivity activity, Section2 section, FeedItem item) {
        if (item.sourceUrl != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceUrl)));
        }
    }
}
