/*
 * Runs a UserStateWriteTask for the user on the userstate table through the user's services,
 * packaged as a Runnable.
 */
package flipboard.service;

/**
 * Stores the user's user state.
 */
final class SaveUserStateRunnable implements Runnable {
    final User user;

    SaveUserStateRunnable(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        user.services.withTable("userstate", true, new UserStateWriteTask(user));
    }
}
