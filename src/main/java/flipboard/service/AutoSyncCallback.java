/*
 * On a successful reply that carries a state, hands that state to User.applyServerUserState. The
 * follow-up task runs in every case, including a failed reply or one without a state.
 */
package flipboard.service;

import flipboard.util.Callback;

/**
 * Applies the user state from an automatic sync, if the server's revision differed, then runs the
 * given task whatever the outcome.
 */
final class AutoSyncCallback implements Callback<FlapClient.StateReply> {
    final User user;
    final Runnable callback;

    AutoSyncCallback(User user, Runnable callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onResult(FlapClient.StateReply reply) {
        // reply itself must not be null; only its fields are checked.
        if (reply.success && reply.state != null) {
            User.applyServerUserState(this.user, reply.state);
        }
        this.callback.run();
    }
}
