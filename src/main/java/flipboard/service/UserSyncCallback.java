/*
 * The outcome event is sent on every reply.
 */
package flipboard.service;

import flipboard.util.Callback;

/**
 * Applies the user state from a sync, if the server's revision differed, and reports the sync's
 * outcome to the user's observers.
 */
final class UserSyncCallback implements Callback<FlapClient.StateReply> {
    final User user;

    UserSyncCallback(User user) {
        this.user = user;
    }

    @Override
    public void onResult(FlapClient.StateReply reply) {
        // A successful reply without a state applies nothing but still counts as SYNC_SUCCEEDED.
        if (reply.success && reply.state != null) {
            User.applyServerUserState(this.user, reply.state);
        }
        User.updateSyncState(this.user, reply.success ? FlipboardEvent.SYNC_SUCCEEDED : FlipboardEvent.SYNC_FAILED);
    }
}
