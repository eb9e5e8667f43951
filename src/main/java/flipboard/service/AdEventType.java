/*
 * Within AdManager.trackEvent the type only labels the log messages.
 */
package flipboard.service;

/**
 * What an ad tracking call reports.
 */
public enum AdEventType {
    IMPRESSION,
    CLICK
}
