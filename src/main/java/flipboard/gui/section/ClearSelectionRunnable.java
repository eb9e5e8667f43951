package flipboard.gui.section;

/**
 * Runnable which calls setFirstItem with null on a SectionFragment.
 */
final class ClearSelectionRunnable implements Runnable {
    final SectionFragment sectionFragment;

    ClearSelectionRunnable(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void run() {
        // null clears the first item that ItemListUpdater sets for a pinned section.
        SectionFragment.setFirstItem(sectionFragment, null);
    }
}
