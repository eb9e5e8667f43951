package flipboard.io;

import flipboard.model.FeedItem;
import flipboard.model.UsageFeedItem;
import flipboard.service.Section2;
import flipboard.util.Log;

/**
 * Records user actions on items, with how long they took, in the "usage" log.
 */
public final class UsageTracker {
    static final Log log = Log.getLog("usage");

    private UsageTracker() {
    }

    public static void track(String action, long durationMs, Section2 section, FeedItem item, UsageFeedItem target) {
        log.info("%s in %d ms: section=%s item=%s target=%s", action, durationMs, section != null ? section.getSectionId() : null, item != null ? item.id : null, target != null ? target.id : null);
    }
}
