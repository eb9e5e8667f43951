/*
 * Scheduled on a Timer when the user pauses editing.
 */
package flipboard.service;

import flipboard.model.UsageSectionState;

import java.util.TimerTask;

/**
 * Fires after the user stopped editing for a while and pushes the pending user state.
 */
final class SyncTimerTask extends TimerTask {
    final User user;

    SyncTimerTask(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        UsageSectionState state;
        long changeTime;
        // Both values are read together under syncLock, so the state and its change time belong to
        // the same edit. The push itself happens outside the lock.
        synchronized (this.user.syncLock) {
            User.clearSyncTimer(this.user);
            state = this.user.pendingUserState;
            changeTime = this.user.lastStateChangeTime;
        }
        // A null pending state means nothing is left to send, for example when an earlier push
        // already cleared it.
        if (state != null) {
            User.pushUserState(this.user, state, changeTime, true);
        }
    }
}
