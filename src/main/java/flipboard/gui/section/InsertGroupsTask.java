package flipboard.gui.section;

import java.util.List;

/**
 * Runs in the background and hands the index and the group snapshot to markSeenItems.
 */
final class InsertGroupsTask implements Runnable {
    final LoadMoreTask outer;
    final int index;
    final List groups;

    InsertGroupsTask(LoadMoreTask loadMoreTask, int i, List list) {
        this.outer = loadMoreTask;
        this.index = i;
        this.groups = list;
    }

    @Override
    public final void run() {
        this.outer.section.markSeenItems(this.index, this.groups);
    }
}
