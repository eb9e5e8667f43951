/*
 * Logs a widget launch as an analytics event; nothing is shown or opened.
 */
package flipboard.widget;

import android.content.Intent;

import flipboard.io.Analytics;

/**
 * This build has no home-screen widget; a launch that says it came from one is only recorded.
 */
public final class FlipboardWidgetManager {
    private FlipboardWidgetManager() {
    }

    /**
     * sectionId and itemId name what the widget showed; both may be null.
     */
    public static void handleLaunch(Intent intent, String sectionId, String itemId) {
        // sectionId and itemId are not used; the whole intent, written with toUri(0), is the
        // event's only value.
        Analytics.logEvent("WidgetLaunch", "uri", intent.toUri(0));
    }
}
