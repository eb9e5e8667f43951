/*
 * Moves the scrubber and the fragment's current page back to 0. When an ad manager exists, it
 * reports that page to the manager in the background.
 */
package flipboard.gui.section;

final class ResetScrubberTask implements Runnable {
    final SectionFragment section;
    final SectionScrubber scrubber;

    ResetScrubberTask(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
        this.section = sectionFragment;
        this.scrubber = sectionScrubber;
    }

    @Override
    public final void run() {
        this.scrubber.setPosition(0);
        this.section.setCurrentViewIndex(0);
        if (this.section.adManager != null) {
            // Read after setCurrentViewIndex(0), so the ad manager gets the value the fragment
            // actually stored.
            int index = this.section.currentViewIndex;
            this.section.appState.runInBackground(new ScrollToSavedPositionTask(this, index));
        }
    }
}
