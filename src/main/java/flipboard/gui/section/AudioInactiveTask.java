/*
 * Main-thread follow-up, posted when audio becomes inactive, that only asks the fragment to
 * refresh its scrubber.
 */
package flipboard.gui.section;

final class AudioInactiveTask implements Runnable {
    final AudioStateListener outer;

    AudioInactiveTask(AudioStateListener audioStateListener) {
        this.outer = audioStateListener;
    }

    @Override
    public final void run() {
        this.outer.section.refreshScrubber();
    }
}
