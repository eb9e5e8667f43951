/*
 * Puts the fragment's profile group at index 0 of its groups, and a matching layout without the
 * add-section button at page 0, so groups and pages stay aligned.
 */
package flipboard.gui.section;

/**
 * Inserts a profile page as the first page.
 */
final class InsertFirstItemRunnable implements Runnable {
    final SectionFragment sectionFragment;

    InsertFirstItemRunnable(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void run() {
        sectionFragment.addGroupAt(0, sectionFragment.profileGroup);
        SectionLayout sectionLayout = SectionFragment.createLayout(sectionFragment, sectionFragment.profileGroup);
        sectionLayout.hideAddSectionButton();
        sectionFragment.getSectionPageList().addPage(0, sectionLayout);
    }
}
