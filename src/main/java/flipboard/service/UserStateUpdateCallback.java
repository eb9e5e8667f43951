/*
 * Every branch that touches userState or pendingUserState holds user.syncLock, the same lock
 * SyncTimerTask reads them under. Table writes and sync run after the lock is released.
 */
package flipboard.service;

import flipboard.model.UsageSectionState;
import flipboard.util.Callback;

/**
 * Handles the reply to a user state push: the stored state becomes the user's state, with the
 * server's new revision, and the pending state is cleared unless the user changed something
 * since. A revision conflict drops the pending state and syncs with the server's state; another
 * failure pushes once more if retry is set.
 */
final class UserStateUpdateCallback implements Callback<FlapClient.StateReply> {
    final User user;
    final UsageSectionState state;
    final long changeTime;
    final boolean retry;

    UserStateUpdateCallback(User user, UsageSectionState state, long changeTime, boolean retry) {
        this.user = user;
        this.state = state;
        this.changeTime = changeTime;
        this.retry = retry;
    }

    @Override
    public void onResult(FlapClient.StateReply reply) {
        if (reply.success) {
            synchronized (this.user.syncLock) {
                this.user.userState = reply.state;
                // Equal times mean the user made no edit since this push. Example: a push taken at
                // 1000 with the time still 1000 clears the pending state, while 1200 keeps it.
                if (this.user.lastStateChangeTime == this.changeTime) {
                    User.clearPendingUserState(this.user);
                } else if (this.user.pendingUserState != null) {
                    // A newer pending state stays queued but takes the cursor the server just
                    // returned.
                    this.user.pendingUserState.feedData.cursor = reply.state.feedData.cursor;
                }
            }
            this.user.refreshUserState();
            // Runs after the lock is released and writes through PendingStateWriteTask.
            this.user.services.withTable("userstate", true, new PendingStateWriteTask(this.user));
        } else if (reply.conflict) {
            synchronized (this.user.syncLock) {
                // Edits held in the dropped pending state are not pushed. sync then follows with
                // the server's state.
                User.clearPendingUserState(this.user);
            }
            this.user.services.withTable("userstate", true, new PendingStateWriteTask(this.user));
            this.user.sync();
        } else {
            User.log.warning("user state push failed: %s", reply.errormessage);
            // Pushes the same state and changeTime again, passing false as the last argument where
            // SyncTimerTask passes true.
            if (this.retry) {
                User.pushUserState(this.user, this.state, this.changeTime, false);
            }
        }
    }
}
