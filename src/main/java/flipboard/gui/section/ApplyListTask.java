/*
 * Hands a list of new items to the fragment with the flag set to true, then clears the section's
 * needs-refresh mark, only after the items are processed.
 */
package flipboard.gui.section;

import java.util.List;

final class ApplyListTask implements Runnable {
    final SectionFragment section;
    final List list;

    ApplyListTask(SectionFragment sectionFragment, List list) {
        this.section = sectionFragment;
        this.list = list;
    }

    @Override
    public final void run() {
        this.section.processNewItems(this.list, true);
        this.section.section.setNeedsRefresh(false);
    }
}
