/*
 * When no flip is running and the pager shows the page of the last group, marks items seen in the
 * background through InsertGroupsTask; otherwise does nothing.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

final class LoadMoreTask implements Runnable {
    final SectionFragment section;

    LoadMoreTask(SectionFragment sectionFragment) {
        this.section = sectionFragment;
    }

    @Override
    public final void run() {
        if (this.section.pagerView != null && this.section.pagerView.getActiveFlipCount() == 0) {
            int currentIndex = this.section.pagerView.getCurrentIndex();
            if (currentIndex == this.section.groups.size() - 1) {
                // The copy of groups keeps the background task's list fixed even if the fragment's
                // list changes meanwhile.
                FlipboardManager.instance.runInBackground(new InsertGroupsTask(this, currentIndex, new ArrayList(this.section.groups)));
                return;
            }
        }
    }
}
