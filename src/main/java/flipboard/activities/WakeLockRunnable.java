/*
 * Wraps a task so that the wake lock given with it is released once the task ends, even if the
 * task throws.
 */
package flipboard.activities;

import android.os.PowerManager;

/**
 * Runs a task and then releases the wake lock held for it.
 */
final class WakeLockRunnable implements Runnable {
    final Runnable runnable;
    final PowerManager.WakeLock wakeLock;

    WakeLockRunnable(Runnable runnable, PowerManager.WakeLock wakeLock) {
        this.runnable = runnable;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            // In finally so an exception from the task can't leave the device held awake; the lock
            // must be held when this runs.
            wakeLock.release();
        }
    }
}
