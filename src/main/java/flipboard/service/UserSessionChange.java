/*
 * Changes one key of the user info and leaves every other key as it was.
 */
package flipboard.service;

import flipboard.json.JsonObject;
import flipboard.model.UsageSectionState;

/**
 * Keeps the user's session under "userSession" in the user info.
 */
final class UserSessionChange implements StateChange {
    final User user;
    final String userSession;

    UserSessionChange(User user, String userSession) {
        this.user = user;
        this.userSession = userSession;
    }

    @Override
    public boolean apply() {
        UsageSectionState state = StateChange.stateOf(user);
        // The info is read, edited and written back with setUserInfo, so the state holds the
        // edited object whether or not getUserInfo returned a copy.
        JsonObject info = state.getUserInfo();
        info.set("userSession", userSession);
        state.setUserInfo(info);
        return true;
    }
}
