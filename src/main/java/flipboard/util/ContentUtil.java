/*
 * Decides how an item's detail screen shows it, and keeps per-service read counts for metered
 * sources. The ids of read articles are stored as one string set per service id in the private
 * "metering" preferences. countRead adds to that set; getReadCount and isAtLimit read it back. The
 * format getters give the metering pages their texts only for metered services, and the report
 * methods send an exit usage event naming the page type, service, dismiss action and current read
 * count.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.EventType;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

/**
 * What the app can do with an item's content, and the metering of a source that gives a reader a
 * number of its articles free (its service info's articleLimit): the articles of it read are
 * counted; while fewer than the limit are read its section opens on its interstitial, which says
 * how many, and from then on on its roadblock (see gui/section/MeteringPage).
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
        // This check comes before the switch because switching on a null String throws
        // NullPointerException.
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
            // Every other type, video included, goes on to the checks on the web address.
            default:
                break;
        }
        // Every type from here on needs a web address; without one there is nothing to show.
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

    /**
     * Whether the service's articles are metered: its info has an article limit.
     */
    public static boolean isMetered(FeedInfo info) {
        // A limit of 0 or less means the service is not metered.
        return info.articleLimit > 0;
    }

    /**
     * Whether the reader has read as many of the metered service's articles as it gives free,
     * when its roadblock shows in place of its interstitial.
     */
    public static boolean isAtLimit(Context context, FeedInfo info) {
        // For example, with a limit of 5, four read ids give false (the interstitial) and a fifth
        // gives true (the roadblock); any count past the limit stays true.
        return getReadCount(context, info.id) >= info.articleLimit;
    }

    /**
     * How many different articles of the service the reader has read.
     */
    public static int getReadCount(Context context, String service) {
        // Reads the preferences on every call, so it sees an id that countRead has just added.
        return readIds(context, service).size();
    }

    /**
     * Counts the item as read when its service is metered (an item read again counts once), and
     * keeps the service info's articleCount to the count.
     */
    public static void countRead(Context context, FeedItem item) {
        // An item with no service, or with a service that has no info, is never counted.
        FeedInfo info = item.service != null ? FlipboardManager.instance.getServiceInfo(item.service) : null;
        if (info != null && isMetered(info) && item.id != null) {
            Set<String> ids = readIds(context, info.id);
            // readIds returns a copy, so the set is changed and then written back. Set.add ignores
            // an id that is already there, so reading an article again does not raise the count.
            ids.add(item.id);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a getReadCount straight after already includes the new id.
            context.getSharedPreferences("metering", Context.MODE_PRIVATE).edit().putStringSet(info.id, ids).apply();
            // Keeps the service info's articleCount equal to the stored count, for anything that
            // reads the info.
            info.articleCount = ids.size();
        }
    }

    private static Set<String> readIds(Context context, String service) {
        SharedPreferences prefs = context.getSharedPreferences("metering", Context.MODE_PRIVATE);
        // Copies the stored set because the set getStringSet returns must not be modified. A
        // service with nothing read yet gives an empty set.
        return new HashSet<>(prefs.getStringSet(service, new HashSet<String>()));
    }

    /**
     * The interstitial's summary, a format of the count read and the limit; null for a service
     * that isn't metered.
     */
    public static String getLimitText(FeedInfo info) {
        return isMetered(info) ? FlipboardApplication.instance.getString(R.string.metering_limit_format) : null;
    }

    /**
     * The roadblock's subtitle, a format of the count read (twice: read and of how many); null for
     * a service that isn't metered.
     */
    public static String getSubtitleFormat(FeedInfo info) {
        return isMetered(info) ? FlipboardApplication.instance.getString(R.string.metering_roadblock_subtitle_format) : null;
    }

    /**
     * The roadblock's description, a format of the count read; null for a service that isn't
     * metered.
     */
    public static String getDescriptionFormat(FeedInfo info) {
        return isMetered(info) ? FlipboardApplication.instance.getString(R.string.metering_roadblock_description_format) : null;
    }

    /**
     * Reports that the reader left the source's interstitial (the page) with the action.
     */
    public static void reportDismiss(View page, String service, DismissAction action) {
        // The page must implement RoadBlockListener, or the cast throws ClassCastException. It is
        // the page type, not which method is called, that tells the interstitial from the
        // roadblock in the event.
        report(((RoadBlockListener) page).getPageType(), service, action);
    }

    /**
     * Reports that the reader left the source's roadblock (the page) with the action.
     */
    public static void reportRoadblock(View page, String service, DismissAction action) {
        // Same path as reportDismiss: the page's own type distinguishes the two in the event.
        report(((RoadBlockListener) page).getPageType(), service, action);
    }

    /**
     * A usage event "exit" of the page: its type, the source and how it was left, with the read
     * count.
     */
    private static void report(PageType pageType, String service, DismissAction action) {
        // The event carries the name() of both enums, so renaming a constant changes the value
        // that is reported.
        UsageEvent event = new UsageEvent(UsageAction.exit, EventType.section);
        event.setValue("page_type", pageType.name());
        event.setValue("partner_id", service);
        event.setValue("dismiss_action", action.name());
        // The count is read when the event is built, from the application's preferences, so it
        // includes an article counted just before.
        event.setValue("read_count", getReadCount(FlipboardApplication.instance, service));
        event.sendAsync();
    }
}
