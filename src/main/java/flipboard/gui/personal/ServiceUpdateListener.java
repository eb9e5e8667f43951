/*
 * Observes the user and, for any event, posts a SessionRefreshRunnable that passes the user to the
 * left drawer fragment's updateUser on the main thread.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Observer;

final class ServiceUpdateListener implements Observer {
    final LeftDrawerPersonalFragment fragment;

    ServiceUpdateListener(LeftDrawerPersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
      User account = (User) source;
      // The event itself is ignored; every notification triggers the same user refresh.
      FlipboardManager.instance.postOnMainThread(new SessionRefreshRunnable(this, account));
    }
}
