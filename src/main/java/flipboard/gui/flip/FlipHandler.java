/*
 * The owning list calls flipStarted and flipFinished around each flip, and runIdleTasks once they
 * balance out. Other code queues work with runWhenIdle.
 */
package flipboard.gui.flip;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the flips running in a page list and keeps work that waits until none runs. Used on the
 * main thread only.
 */
public final class FlipHandler {
    private int activeFlips;
    private final List<Runnable> idleTasks = new ArrayList<Runnable>();

    FlipHandler() {
    }

    /**
     * Runs the task at once when no flip is running, else after the running flips have finished.
     */
    public void runWhenIdle(Runnable task) {
        if (activeFlips == 0) {
            task.run();
        } else {
            // Queued tasks run in the order they were added.
            idleTasks.add(task);
        }
    }

    int getActiveFlipCount() {
        return activeFlips;
    }

    void flipStarted() {
        activeFlips++;
    }

    /**
     * Returns true when the flip was the last one running.
     */
    boolean flipFinished() {
        // Calls must pair with flipStarted; for example, two starts then two finishes return
        // false, then true.
        activeFlips--;
        return activeFlips == 0;
    }

    /**
     * Runs the waiting work, unless a flip has started again meanwhile.
     */
    void runIdleTasks() {
        // The count is checked before each task because a task may start a flip, which leaves the
        // rest queued.
        while (activeFlips == 0 && !idleTasks.isEmpty()) {
            idleTasks.remove(0).run();
        }
    }
}
