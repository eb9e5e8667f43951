/*
 * Passes the user that triggered ServiceUpdateListener to the left drawer fragment's updateUser
 * when run on the main thread.
 */
package flipboard.gui.personal;

import flipboard.service.User;

final class SessionRefreshRunnable implements Runnable {
    final ServiceUpdateListener outer;
    final User account;

    SessionRefreshRunnable(ServiceUpdateListener listener, User account) {
        this.outer = listener;
        this.account = account;
    }

    @Override
    public final void run() {
        outer.fragment.updateUser(account);
    }
  }
