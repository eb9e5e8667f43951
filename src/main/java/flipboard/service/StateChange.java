/*
 * Each change edits the user's sections or user state, and its return value decides whether the
 * edit is pushed.
 */
package flipboard.service;

import flipboard.model.UsageSectionState;

/**
 * A change to a user's sections or user state, applied by User.scheduleSyncAfterChange.
 */
interface StateChange {
    /**
     * Applies the change; true when it is an edit to push to the server.
     */
    boolean apply();

    /**
     * The user's state, an empty one if the user has none yet.
     */
    static UsageSectionState stateOf(User user) {
        // Created lazily and stored on the user. Changes therefore never see a null state, and
        // later changes build on the same object.
        if (user.userState == null) {
            user.userState = new UsageSectionState((UsageSectionState) null);
        }
        return user.userState;
    }
}
