/*
 * Builds a "timing" TrackingEvent whose id is the name and sends it; the duration is set directly,
 * not measured.
 */
package flipboard.io;

/**
 * Reports how long things take, as "timing" tracking events.
 */
public final class PerformanceTracker {

    private PerformanceTracker() {
    }

    /**
     * Reports that what name names took durationMs.
     */
    public static void trackTiming(String name, long durationMs) {
        TrackingEvent event = new TrackingEvent("timing");
        event.set("id", name);
        event.duration = durationMs;
        event.send();
    }
}
