/*
 * Enum of build and fetch notifications. Observers tell them apart by constant and must know which
 * data type each one carries, since nothing here fixes that type.
 */
package flipboard.service;

/**
 * What a section's observers hear while it is built: IN_PROGRESS with Boolean.TRUE when the build
 * starts and Boolean.FALSE when it ends, EXCEPTION with the exception when it fails. A fetch of
 * its feed ends with END_UPDATE and a JsonObject {"refresh": true} for newest items (put in front),
 * false for a further page (appended); NEW_COVER_ITEM and NEW_SIDEBAR_DATA come before it when the
 * fetch brought cover items or sidebar groups. ACCEPT_INVITE carries a ContributorInvite to the
 * section it invites to, when the fetch brought one for the user (before END_UPDATE too).
 */
public enum BuildState {
    /**
     * Sent twice per build, once with true and once with false, so a listener tracking a running
     * build needs both.
     */
    IN_PROGRESS,
    EXCEPTION,
    END_UPDATE,
    NEW_COVER_ITEM,
    NEW_SIDEBAR_DATA,
    ACCEPT_INVITE,
    /**
     * The section's service wants the user to sign in again. Sign-in is a stand-in in this build,
     * so no fetch ends this way here.
     */
    RELOGIN
}
