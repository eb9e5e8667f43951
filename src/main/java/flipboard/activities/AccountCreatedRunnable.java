/*
 * Runnable that, when run, makes the first-run activity it was given finish its setup; it keeps no
 * other state.
 */
package flipboard.activities;

/**
 * After an account was created from the first-run screen, setup goes on to build the sections.
 */
final class AccountCreatedRunnable implements Runnable {
    final FirstRunActivity activity;

    AccountCreatedRunnable(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishSetup();
    }
}
