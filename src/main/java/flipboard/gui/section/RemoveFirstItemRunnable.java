package flipboard.gui.section;

/**
 * Rebuilds the profile page at the start of the section.
 */
final class RemoveFirstItemRunnable implements Runnable {
    final SectionFragment sectionFragment;

    RemoveFirstItemRunnable(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void run() {
        // The group at index 0 is replaced by profileGroup. groups must not be empty, or remove(0)
        // throws.
        sectionFragment.groups.remove(0);
        sectionFragment.addGroupAt(0, sectionFragment.profileGroup);
        SectionLayout sectionLayout = SectionFragment.createLayout(sectionFragment, sectionFragment.profileGroup);
        sectionLayout.hideAddSectionButton();
        sectionFragment.getPagesList().removePageView(sectionLayout);
    }
}
