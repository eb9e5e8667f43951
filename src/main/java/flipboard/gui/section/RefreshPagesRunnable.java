/*
 * Runnable wrapper around SectionFragment.refreshPageViews, so the refresh can be posted or
 * scheduled wherever a Runnable is accepted.
 */
package flipboard.gui.section;

/**
 * Refreshes what every page of the section shows.
 */
final class RefreshPagesRunnable implements Runnable {
    final SectionFragment sectionFragment;

    RefreshPagesRunnable(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void run() {
        sectionFragment.refreshPageViews();
    }
}
