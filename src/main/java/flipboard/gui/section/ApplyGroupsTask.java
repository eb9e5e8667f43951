/*
 * Main-thread half of page building: it takes the groups and page views that BuildGroupsTask
 * prepared and inserts them into the page list, the fragment's groups and the scrubber. The groups
 * list and the cells queue are paired by position, so each inserted group uses the view at the
 * head of cells. While a flip is running, each run inserts at most one group and reposts itself
 * every 200 ms. Afterwards it clears the loading flag, may ask for more items, may append a
 * refresh action page, and then replays pages deferred during the build.
 */
package flipboard.gui.section;

import flipboard.gui.flip.PageHolder;
import flipboard.gui.flip.SectionPageList;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.LinkedList;
import java.util.List;

final class ApplyGroupsTask implements Runnable {
    final BuildGroupsTask outer;
    final List groups;
    final LinkedList cells;

    ApplyGroupsTask(BuildGroupsTask buildGroupsTask, List groups, LinkedList cells) {
        this.outer = buildGroupsTask;
        this.groups = groups;
        this.cells = cells;
    }

    /**
     * Removes the items this group now shows from the builder's pending list. A page-info item
     * stands for the whole group. For a "list" item, its child items are removed rather than the
     * list item itself. The check requires the main thread.
     */
    private void removeGroupItems(Group group) {
        this.outer.section.appState.checkMainThread("SectionFragment:removeItemsForGroup");
        if (group.pageInfo != null && group.pageInfo.item != null) {
            this.outer.pending.remove(group.pageInfo.item);
        } else {
            for (FeedItem feedItem : group.items) {
                if ("list".equals(feedItem.type)) {
                    this.outer.pending.removeAll(feedItem.items);
                    continue;
                }
                this.outer.pending.remove(feedItem);
            }
        }
        if (group.feedGroup != null) {
            // A sidebar feed group that now has its own page is taken out of the section's
            // pageboxes.
            this.outer.section.pageboxes.remove(group.feedGroup);
        }
    }

    /**
     * The view is wired to the section's scrubber and loading state before it goes in at index. An
     * empty group marks its page empty.
     */
    private void addPageView(SectionPageList pageList, int index, SectionLayout sectionLayout) {
        sectionLayout.setScrubber(this.outer.section.scrubber);
        sectionLayout.setLoading(this.outer.section.launchedFromSamsung);
        sectionLayout.bindSection(this.outer.section.section);
        sectionLayout.applyItems();
        PageHolder pageItem = pageList.addPage(index, sectionLayout);
        if (sectionLayout.group.isEmpty()) {
            pageItem.isEmptyPage = true;
        }
    }

    @Override
    public final void run() {
        // Insertion index: 0 with loadAll, so new groups go in front, otherwise the current group
        // count, so they are appended. Example: with 7 groups and loadAll false, the batch starts
        // at index 7.
        int size = this.outer.loadAll ? 0 : this.outer.section.groups.size();
        // When a client profile page exists, a loadAll batch goes in at 1, after the first page,
        // instead of at 0.
        if (SectionFragment.hasPageWithType(this.outer.section, "synthetic-client-profile-page") && this.outer.loadAll) {
            size = 1;
        }
        SectionPageList currentPageView = this.outer.section.getSectionPageList();
        if (currentPageView != null) {
            if (!this.groups.isEmpty()) {
                if (currentPageView.getActiveFlipCount() > 0) {
                    // While flipping, only the last page may take a new group; retry the rest later
                    if (currentPageView.getCurrentIndex() == currentPageView.getPageCount() - 1) {
                        // Only the head of the batch goes in. cells.removeFirst and
                        // groups.remove(0) keep the two lists paired for the next retry.
                        addPageView(currentPageView, size, (SectionLayout) this.cells.removeFirst());
                        Group group = (Group) this.groups.remove(0);
                        this.outer.section.addGroupAt(size, group);
                        removeGroupItems(group);
                        this.outer.section.setScrubberCount(this.outer.section.groups.size());
                        // With loadAll, the group went in ahead of the viewed page, so the current
                        // index moves up by one and the same page stays in view.
                        if (this.outer.loadAll) {
                            this.outer.section.currentViewIndex++;
                            this.outer.section.setScrubberIndex(this.outer.section.currentViewIndex);
                        }
                        for (PageHolder pageItem : currentPageView.getPageHolders()) {
                            pageItem.refresh();
                        }
                        currentPageView.updatePages(200);
                    }
                    // Reposts whether or not a group went in. The run that finds groups empty
                    // skips insertion and goes on to the finishing steps below.
                    FlipboardManager.instance.postDelayed(200L, this);
                    return;
                }
                // No flip is running, so the whole batch goes in at consecutive indexes starting
                // at size.
                for (Group group : (List<Group>) this.groups) {
                    addPageView(currentPageView, size, (SectionLayout) this.cells.removeFirst());
                    this.outer.section.addGroupAt(size, group);
                    removeGroupItems(group);
                    size++;
                }
                this.outer.section.setScrubberCount(this.outer.section.groups.size());
                // Shifts the current index by the batch size when the batch went in before the
                // viewed page. Non-prepending sections always shift; prepending ones shift only if
                // the end index is at or before the current index. Example: index 3, two groups
                // inserted at 0, size ends at 2, 2 <= 3, so the index becomes 5.
                if (this.outer.loadAll && (!this.outer.section.section.isPrepending() || size <= this.outer.section.currentViewIndex)) {
                    SectionFragment sectionFragment = this.outer.section;
                    sectionFragment.currentViewIndex = this.groups.size() + sectionFragment.currentViewIndex;
                    this.outer.section.setScrubberIndex(this.outer.section.currentViewIndex);
                }
                for (PageHolder pageItem : currentPageView.getPageHolders()) {
                    pageItem.refresh();
                }
                currentPageView.updatePages(0);
            }
            // getAndSet(false) clears the fragment's loading flag; if it was already false, this
            // is only logged.
            if (!this.outer.section.loadingFlag.getAndSet(false)) {
                Log.main.info("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
            }
            this.outer.section.checkViewGroupSizes("adding pages");
            // A refresh jumps back to the first page once the new pages are in place.
            if (this.outer.refreshing) {
                currentPageView.resetToFirstPage();
                this.outer.section.setCurrentViewIndex(0);
            }
            this.outer.section.tryInsertAdPage();
            // A loaded feed with fewer than 50 visible items that has not reached its end asks for
            // more. The scrubber or loading state is updated only when loadMore(false) returns
            // true.
            if (this.outer.section.visibleItems.size() < 50 && !this.outer.section.section.isEndOfFeed() && this.outer.section.section.isLoaded()) {
                if (this.outer.section.section.loadMore(false)) {
                    this.outer.section.updateScrubberOrLoading();
                }
            }
            // Appends a refresh action page when the section asks for a refresh action, or when
            // new items were added but the feed ended with nothing visible. It also needs a pager
            // whose last page already has a view, and wasRestored must be false.
            if ((this.outer.section.section.showRefreshAction || (this.outer.section.addedNewItems && this.outer.section.section.isEndOfFeed() && this.outer.section.visibleItems.isEmpty())) && this.outer.section.pagerView != null && this.outer.section.pagerView.getPageHolders() != null && ((PageHolder) this.outer.section.pagerView.getPageHolders().get(this.outer.section.pagerView.getPageHolders().size() - 1)).getView() != null && !this.outer.section.wasRestored) {
                SectionFragment.markRestored(this.outer.section);
                FeedItem feedItem = new FeedItem();
                feedItem.type = "synthetic-action-refresh";
                // The refresh page wraps a synthetic item of type synthetic-action-refresh and is
                // added to the fragment's groups as well as to the pager.
                Group refreshGroup = new Group(this.outer.section.section, this.outer.section.getBackupTemplate(), feedItem, false);
                this.outer.section.addGroup(refreshGroup);
                SectionLayout sectionLayout = SectionFragment.createActionPageView(this.outer.section, this.outer.section.pagerView.getContext(), refreshGroup);
                sectionLayout.bindSection(this.outer.section.section);
                sectionLayout.setScrubber(this.outer.section.scrubber);
                this.outer.section.pagerView.addPage(sectionLayout);
            }
            // With no groups at all, the loading indicator is hidden. On a profile feed this
            // happens only when empty profiles are shown.
            if (this.outer.section.groups.isEmpty() && this.outer.section.loadingPage != null && (!"profile".equals(this.outer.section.section.getFeedType()) || FlipboardManager.showEmptyProfiles)) {
                this.outer.section.loadingPage.hideLoading();
            }
            // Pages asked for while this build ran (e.g. for items a fetch brought) are made now.
            Boolean deferred = this.outer.section.deferredPages;
            if (deferred != null) {
                // The field is cleared before addPages runs, so a value that the call stores again
                // is not wiped out afterwards.
                this.outer.section.deferredPages = null;
                this.outer.section.addPages(deferred);
            }
        }
    }
}
