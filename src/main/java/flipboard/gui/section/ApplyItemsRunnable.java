/*
 * Second half of page building: BuildItemsRunnable creates the layouts and posts this runnable
 * with postOnMainThread. This runnable binds each layout to the fragment's section and inserts it
 * into the page list.
 */
package flipboard.gui.section;

import flipboard.gui.flip.PageHolder;
import flipboard.gui.flip.SectionPageList;

import java.util.List;

/**
 * Adds the built pages to the page list, leaving the reserved index free.
 */
final class ApplyItemsRunnable implements Runnable {
    final BuildItemsRunnable runnable;
    final List newViews;

    ApplyItemsRunnable(BuildItemsRunnable runnable, List<SectionLayout> newViews) {
        this.runnable = runnable;
        this.newViews = newViews;
    }

    @Override
    public final void run() {
        SectionPageList currentPageView = runnable.sectionFragment.getSectionPageList();
        // If the fragment has no page list any more, the built layouts are dropped.
        if (currentPageView != null) {
            boolean pageAdded = false;
            for (int i = 0; i < newViews.size(); i++) {
                // Once i reaches reservedIndex, this and every later page shift up by one so that
                // index stays free. For example, reservedIndex 2 puts views 0 and 1 at pages 0 and
                // 1, and views 2 and 3 at pages 3 and 4. A negative or too large reservedIndex
                // shifts nothing.
                if (i == runnable.reservedIndex) {
                    pageAdded = true;
                }
                SectionLayout sectionLayout = (SectionLayout) newViews.get(i);
                // Cover views get no scrubber.
                if (!(sectionLayout instanceof SectionCoverView)) {
                    sectionLayout.setScrubber(runnable.sectionFragment.scrubber);
                }
                sectionLayout.setLoading(runnable.sectionFragment.launchedFromSamsung);
                sectionLayout.bindSection(runnable.sectionFragment.section);
                sectionLayout.applyItems();
                int addAtIndex = i + (pageAdded ? 1 : 0);
                PageHolder pageItem = currentPageView.addPage(addAtIndex, sectionLayout);
                // Pages of empty groups are marked empty.
                if (sectionLayout.group.isEmpty()) {
                    pageItem.isEmptyPage = true;
                }
            }
        }
    }
}
