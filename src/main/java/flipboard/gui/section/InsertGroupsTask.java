/*
 * Background task from LoadMoreTask that hands the page index and a copy of the groups to the
 * fragment's markSeenItems.
 */
package flipboard.gui.section;

import java.util.List;

final class InsertGroupsTask implements Runnable {
    final LoadMoreTask outer;
    final int index;
    final List groups;

    InsertGroupsTask(LoadMoreTask loadMoreTask, int index, List groups) {
        this.outer = loadMoreTask;
        this.index = index;
        this.groups = groups;
    }

    @Override
    public final void run() {
        this.outer.section.markSeenItems(this.index, this.groups);
    }
}
