/*
 * Refreshes the fragment's cover item view when content changes. If the fragment has no cover item
 * view yet, the notification is dropped.
 */
package flipboard.gui.section;

/**
 * Listener that refreshes the cover item view when notified.
 */
final class ContentChangeCallback implements ContentListener {
    final SectionFragment sectionFragment;

    ContentChangeCallback(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void onContentChanged() {
        if (sectionFragment.coverItemView != null) {
            sectionFragment.coverItemView.refresh();
        }
    }
}
