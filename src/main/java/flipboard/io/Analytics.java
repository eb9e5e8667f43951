package flipboard.io;

import flipboard.util.Log;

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
}
