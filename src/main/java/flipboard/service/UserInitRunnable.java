/*
 * Posted at startup so a pending state left from the last run goes out shortly after.
 */
package flipboard.service;

/**
 * Pushes, soon after start, the user state a previous run could not push.
 */
final class UserInitRunnable implements Runnable {
    final User user;

    UserInitRunnable(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        user.scheduleSyncSoon();
    }
}
