package flipboard.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;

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

    /**
     * Hands the text, and the link when there is one (a relative link is taken on the server's
     * address), to the system's share sheet, with the item's title, if an item is given, as the
     * subject.
     */
    public static void shareLink(FlipboardActivity activity, FeedItem item, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (item != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        }
        intent.putExtra(Intent.EXTRA_TEXT, link != null ? text + "\n" + FlipboardManager.instance.resolveUrl(link) : text);
        activity.startActivity(Intent.createChooser(intent, text));
    }

    /**
     * Opens the section the item links to (its remoteId), from the section from. A section the
     * user doesn't know yet is kept as a pending section with the given title until its feed
     * tells its own.
     */
    public static void openSection(FeedItem item, Section2 from, FlipboardActivity activity, String title) {
        User user = FlipboardManager.instance.getUser();
        Section2 section = user.findSection(item.remoteId);
        if (section == null) {
            section = new Section2(item.remoteId, title, item.service, null, false);
            user.addPendingSection(section);
        }
        Bundle usage = new Bundle();
        usage.putString("source", "sectionLink");
        usage.putString("originSectionIdentifier", from.getRemoteId());
        activity.startActivity(section.getLaunchIntent(activity, usage));
    }
}
