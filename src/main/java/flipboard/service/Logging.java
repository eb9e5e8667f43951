/*
 * Holds shared Log instances, one per subject, created when the class loads.
 */
package flipboard.service;

import flipboard.util.Log;

/**
 * Logs of the services, by subject.
 */
public final class Logging {
    public static final Log advertising = Log.getLog("advertising");

    private Logging() {
    }
}
