package flipboard.service;

/**
 * Events of an AdManager to its observers.
 */
public enum AdEvent {
    /**
     * An ad arrived from the server and waits for its page (data: the Ad).
     */
    AD_RECEIVED
}
