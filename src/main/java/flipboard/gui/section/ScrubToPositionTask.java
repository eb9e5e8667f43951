/*
 * Moves the scrubber and the fragment to the given page. When an ad manager exists, it reports the
 * fragment's current index to the manager in the background through ScrollSavedPositionTask.
 */
package flipboard.gui.section;

final class ScrubToPositionTask implements Runnable {
    final SectionFragment section;
    final SectionScrubber scrubber;
    final int position;

    ScrubToPositionTask(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int position) {
        this.section = sectionFragment;
        this.scrubber = sectionScrubber;
        this.position = position;
    }

    @Override
    public final void run() {
        this.scrubber.setPosition(this.position);
        this.section.setCurrentViewIndex(this.position);
        if (this.section.adManager != null) {
            // Read after setCurrentViewIndex, so the ad manager gets the index as stored rather
            // than the raw position.
            int index = this.section.currentViewIndex;
            this.section.appState.runInBackground(new ScrollSavedPositionTask(this, index));
        }
    }
}
