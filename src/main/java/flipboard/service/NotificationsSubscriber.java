/*
 * Keeps User.unreadNotificationCount up to date. Once the account arrives, it subscribes to the
 * user's notifications section. After each finished update, it counts the section's new items and
 * notifies the user's observers.
 */
package flipboard.service;

import flipboard.util.Callback;
import flipboard.util.Observer;

/**
 * Once the user has the account, watches the user's notifications section: after each load (its
 * END_UPDATE, which comes after the screen showing the items has heard the load's end), its items
 * the user hasn't seen yet are the unread notification count.
 */
final class NotificationsSubscriber implements Callback<Account>, Observer<Section2, BuildState, Object> {
    final User user;

    NotificationsSubscriber(User user) {
        this.user = user;
    }

    @Override
    public void onResult(Account account) {
        Section2 section = user.getNotificationsSection();
        // Without a notifications section at that moment, nothing is observed and the count is not
        // updated.
        if (section != null) {
            section.addObserver(this);
        }
    }

    @Override
    public void onEvent(Section2 section, BuildState event, Object data) {
        // Other build states, and updates that leave the section not loaded, leave the count
        // unchanged.
        if (event == BuildState.END_UPDATE && section.isLoaded()) {
            user.unreadNotificationCount = section.getNewItems().size();
            user.notifyObservers(FlipboardEvent.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }
}
