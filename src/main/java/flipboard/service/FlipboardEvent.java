/*
 * Lists the kinds of change a User announces to its observers: sections, magazines, follows,
 * mutes, accounts, notification counts, and the start and outcome of a sync.
 */
package flipboard.service;

/**
 * What a User's observers hear.
 */
public enum FlipboardEvent {
    SECTIONS_CHANGED,
    SYNC_STARTED,
    SYNC_SUCCEEDED,
    SYNC_FAILED,
    UNREAD_NOTIFICATIONS_UPDATED,
    MAGAZINES_CHANGED,
    MUTED_AUTHORS_CHANGED,
    /**
     * The people or sections the user follows changed.
     */
    FOLLOWING_CHANGED,
    /**
     * An account was added to the user, or removed; the event's data is the account (Account).
     */
    ACCOUNT_ADDED,
    ACCOUNT_REMOVED,
    /**
     * What is shown of the user changed: an account was added or removed.
     */
    USER_UPDATED
}
