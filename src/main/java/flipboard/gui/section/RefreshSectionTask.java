/*
 * Posted when an update ends with the section not loaded; it only dismisses the fragment's fetch
 * progress.
 */
package flipboard.gui.section;

final class RefreshSectionTask implements Runnable {
    final SectionUpdateListener outer;

    RefreshSectionTask(SectionUpdateListener sectionUpdateListener) {
        this.outer = sectionUpdateListener;
    }

    @Override
    public final void run() {
        this.outer.section.dismissFetchProgress();
    }
}
