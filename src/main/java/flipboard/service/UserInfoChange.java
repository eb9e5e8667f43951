/*
 * The given object replaces the whole user info; nothing is merged. The change is always pushed.
 */
package flipboard.service;

import flipboard.json.JsonObject;

/**
 * Replaces the user info kept in the user state.
 */
final class UserInfoChange implements StateChange {
    final User user;
    final JsonObject userInfo;

    UserInfoChange(User user, JsonObject userInfo) {
        this.user = user;
        this.userInfo = userInfo;
    }

    @Override
    public boolean apply() {
        StateChange.stateOf(user).setUserInfo(userInfo);
        return true;
    }
}
