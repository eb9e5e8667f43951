/*
 * Main-thread step after an update on tablets. It turns off the scrubber's loading state and hides
 * the scrubber labels for one specific partner id.
 */
package flipboard.gui.section;

final class StopScrubberLoadingTask implements Runnable {
    final SectionUpdateListener outer;

    StopScrubberLoadingTask(SectionUpdateListener sectionUpdateListener) {
        this.outer = sectionUpdateListener;
    }

    @Override
    public final void run() {
        this.outer.section.scrubber.setLoading(false);
        String partnerId = this.outer.section.section.getPartnerId();
        if (partnerId != null && partnerId.equals("nytimes")) {
            this.outer.section.scrubber.hideLabels();
        }
    }
}
