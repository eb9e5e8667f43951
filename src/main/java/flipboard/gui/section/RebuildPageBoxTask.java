/*
 * Main-thread task after new sidebar data. It refreshes each page's title icon, then rebuilds the
 * fragment's pageboxes as the sidebar groups that no page group already shows, and has the
 * fragment check the result.
 */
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
        SectionPageList currentPageView = this.outer.section.getSectionPageList();
        if (currentPageView != null) {
            for (PageHolder pageItem : currentPageView.getPageHolders()) {
                ((SectionLayout) pageItem.getView()).updateTitleIconVisibility();
            }
            // Rebuilt from scratch on each run, so groups that have since gained a page drop out.
            this.outer.section.pageboxes.clear();
            for (FeedGroup feedGroup : this.outer.section.section.getSidebarGroups()) {
                boolean shown = false;
                // Stops at the first page group whose feed group is the same group. The work grows
                // with sidebar groups times page groups.
                for (int i = 0; i < this.outer.section.groups.size() && !shown; i++) {
                    Group group = this.outer.section.groups.get(i);
                    if (group.feedGroup != null && group.feedGroup.isSameGroup(feedGroup)) {
                        shown = true;
                    }
                }
                if (!shown) {
                    this.outer.section.pageboxes.add(feedGroup);
                }
            }
            SectionFragment.checkSidebarGroups(this.outer.section, this.outer.section.pageboxes, "pageboxGrid");
            // A profile known only now (its first fetch came after its pages) gets its profile page.
            if (this.outer.section.section.isProfile() && !SectionFragment.hasPageWithType(this.outer.section, "synthetic-client-profile-page")) {
                SectionFragment.setFirstItem(this.outer.section, null);
            }
        }
    }
}
