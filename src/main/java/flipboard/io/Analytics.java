/*
 * Static helpers write timed and keyed events straight to the log. The singleton also keeps counts
 * by name for as long as the process lives.
 */
package flipboard.io;

import flipboard.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * App analytics, kept local: each event is a line in the "analytics" log.
 */
public final class Analytics {
    static final Log log = Log.getLog("analytics");

    private Analytics() {
    }

    public static void logDuration(String event, long durationMs) {
        log.info("%s: %d ms", event, durationMs);
    }

    public static void logEvent(String event, String key, Object value) {
        log.info("%s: %s=%s", event, key, value);
    }

    public static final Analytics instance = new Analytics();
    /**
     * This session's counts, by name.
     */
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * Counts one more of what name names, e.g. a tap on a button.
     */
    public synchronized void increment(String name) {
        // The lock covers the read, the update and the put, since HashMap itself is not
        // synchronized.
        Integer count = counts.get(name);
        // The first increment stores 1 and later ones add 1, so three calls log 1, 2 and 3.
        count = count == null ? 1 : count + 1;
        counts.put(name, count);
        log.info("%s: %d", name, count);
    }
}
