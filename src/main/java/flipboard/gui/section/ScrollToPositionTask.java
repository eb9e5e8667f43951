/*
 * Sets the ad manager's current page to position when the fragment has an ad manager, and does
 * nothing otherwise.
 */
package flipboard.gui.section;

final class ScrollToPositionTask implements Runnable {
    final SectionFragment section;
    final int position;

    ScrollToPositionTask(SectionFragment sectionFragment, int position) {
        this.section = sectionFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.section.adManager != null) {
            this.section.adManager.setCurrentPage(this.position);
        }
    }
}
