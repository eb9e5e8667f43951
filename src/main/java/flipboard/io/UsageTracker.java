/*
 * The static track writes one usage-log line per action with the section, item and target ids. The
 * singleton logs shown views and keeps a name-to-view map of weak references, one per name,
 * guarded by its lock.
 */
package flipboard.io;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.model.UsageFeedItem;
import flipboard.service.Section2;
import flipboard.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Records user actions on items, with how long they took, and the views shown, in the "usage"
 * log; keeps the views registered as targets.
 */
public final class UsageTracker {
    static final Log log = Log.getLog("usage");

    private UsageTracker() {
    }

    public static void track(String action, long durationMs, Section2 section, FeedItem item, UsageFeedItem target) {
        // A missing section, item or target prints as "null" instead of failing.
        log.info("%s in %d ms: section=%s item=%s target=%s", action, durationMs, section != null ? section.getSectionId() : null, item != null ? item.id : null, target != null ? target.id : null);
    }

    public static final UsageTracker instance = new UsageTracker();
    /**
     * The views registered as targets (places a hint can point at), by name; the views are not
     * kept from being collected.
     */
    private final Map<String, WeakReference<View>> targets = new HashMap<>();

    /**
     * Records in the usage log that the view named name was shown; a missing view is not.
     */
    public void trackView(View view, String name) {
        if (view != null) {
            log.info("shown: %s", name);
        }
    }

    /**
     * Registers the view as the target named name, in place of the one registered before; a
     * missing view is not registered.
     */
    public synchronized void registerTarget(View view, String name) {
        if (view != null) {
            // A later view under the same name replaces the earlier one; a collected view leaves
            // its entry behind with an empty reference.
            targets.put(name, new WeakReference<>(view));
        }
    }
}
