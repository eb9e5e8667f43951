/*
 * Logs the intent's URI form as the "uri" value of an "Intent" analytics event.
 */
package flipboard.io;

import android.content.Intent;

/**
 * Records the intents that open the app's screens, as analytics events.
 */
public final class AnalyticsService {
    private AnalyticsService() {
    }

    public static void trackIntent(Intent intent) {
        Analytics.logEvent("Intent", "uri", intent.toUri(0));
    }
}
