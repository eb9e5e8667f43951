/*
 * Sets the ad manager's current page to the stored position. The caller must make sure adManager
 * is set before this runs.
 */
package flipboard.gui.section;

final class ScrollIndexTask implements Runnable {
    final SectionFragment section;
    final int position;

    ScrollIndexTask(SectionFragment sectionFragment, int position) {
        this.section = sectionFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        this.section.adManager.setCurrentPage(this.position);
    }
}
