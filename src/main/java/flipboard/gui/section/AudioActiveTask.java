/*
 * Main-thread follow-up, posted when audio becomes active, that only asks the fragment to refresh
 * its scrubber.
 */
package flipboard.gui.section;

final class AudioActiveTask implements Runnable {
    final AudioStateListener outer;

    AudioActiveTask(AudioStateListener audioStateListener) {
        this.outer = audioStateListener;
    }

    @Override
    public final void run() {
        this.outer.section.refreshScrubber();
    }
}
