package flipboard.gui.section;

import flipboard.gui.flip.PageHolder;
import flipboard.gui.flip.SectionPageList;
import flipboard.model.FeedGroup;

final class RebuildPageBoxTask implements Runnable {
    final SectionUpdateListener outer;

    RebuildPageBoxTask(SectionUpdateListener sectionUpdateListener) {
        this.outer = sectionUpdateListener;
    }

    @Override
    public final void run() {
        // Nothing is rebuilt without a current page view.
        SectionPageList currentPageView = this.outer.section.getCurrentPageView();
        if (currentPageView != null) {
            for (PageHolder pageItem : currentPageView.getPages()) {
                ((SectionLayout) pageItem.getView()).updateSectionIcon();
            }
            // pageboxes is rebuilt from scratch. A sidebar group is kept only if no existing group
            // already shows a matching pagebox.
            this.outer.section.pageboxes.clear();
            for (FeedGroup feedGroup : this.outer.section.section.getSidebarGroups()) {
                boolean z = false;
                // The scan stops at the first match.
                for (int i = 0; i < this.outer.section.groups.size() && !z; i++) {
                    Group group = this.outer.section.groups.get(i);
                    if (group.pagebox != null && group.pagebox.isSameGroup(feedGroup)) {
                        z = true;
                    }
                }
                if (!z) {
                    this.outer.section.pageboxes.add(feedGroup);
                }
            }
            SectionFragment.updatePageboxGrid(this.outer.section, this.outer.section.pageboxes, "pageboxGrid");
        }
    }
}
