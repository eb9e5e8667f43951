/*
 * Background half of page building. It turns the front of the items list into page groups and
 * creates a page view for each one. It then posts ApplyGroupsTask to the main thread with the new
 * groups and views in matching order. items is consumed as the loop runs, and groups, pageboxes
 * and pending are shared with the fragment. ApplyGroupsTask reads loadAll, refreshing and pending
 * back from this object. On a build where groups starts empty, a top item or the cover group
 * becomes the first page.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class BuildGroupsTask implements Runnable {
    final SectionFragment section;
    final int count;
    final ArrayList items;
    final List groups;
    final boolean loadAll;
    final ArrayList pageboxes;
    final boolean refreshing;
    final List pending;

    BuildGroupsTask(SectionFragment section, ArrayList items, List groups, boolean loadAll, ArrayList pageboxes, boolean refreshing, List pending) {
        this.section = section;
        // Batch limit: the loop counts to five unless loadAll lifts the limit.
        this.count = 5;
        this.items = items;
        this.groups = groups;
        this.loadAll = loadAll;
        this.pageboxes = pageboxes;
        this.refreshing = refreshing;
        this.pending = pending;
    }

    @Override
    public final void run() {
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.section.getActivity();
        if (flipboardActivity != null) {
            List builtGroups = new ArrayList(this.count);
            LinkedList pageViews = new LinkedList();
            // Must run off the main thread; the views are created here but inserted only later, on
            // the main thread.
            FlipboardManager.instance.checkNotMainThread();
            this.section.applyPinnedItems(this.items);
            SectionLayout sectionLayout;
            if (this.groups.isEmpty()) {
                sectionLayout = null;
                Group group = null;
                // The top item gets a page of its own and is removed from items, so the loop below
                // does not place it again.
                if (this.section.section.hasTopItem()) {
                    this.section.topItem = this.section.section.getTopItem();
                    group = new Group(this.section.section, this.section.getBackupTemplate(), this.section.topItem, true);
                    this.items.remove(this.section.topItem);
                    sectionLayout = this.section.createPageView(this.section.getActivity(), group);
                    if (this.section.section.hasSubsections()) {
                        sectionLayout.actionBar.updateMenu();
                    }
                    sectionLayout.configureSectionMenu(this.section.section);
                } else if (this.section.coverGroup != null) {
                    group = this.section.coverGroup;
                    sectionLayout = this.section.createPageView(flipboardActivity, group);
                }
                // sectionLayout stays null when there is neither a top item nor a cover group, and
                // then no first page is added.
                if (sectionLayout != null) {
                    builtGroups.add(group);
                    this.groups.add(group);
                    pageViews.add(sectionLayout);
                }
            }
            // Ends when the count is reached (unless loadAll is set), when items run out, or when
            // buildGroup returns null.
            for (int i = 0; (i < this.count || this.loadAll) && !this.items.isEmpty(); i++) {
                // Only the else branch removes the head item here. A null head, or an item without
                // child groups, is passed to buildGroup together with the whole items list.
                if (this.items.get(0) == null || !((FeedItem) this.items.get(0)).hasChildGroups()) {
                    // The dense layout is used when the section is dense or more than 25 items
                    // remain.
                    Group group = this.section.buildGroup(this.items, this.groups, this.pageboxes, this.section.getContentWidth(), this.section.getContentHeight(), this.section.section.isDense() || this.items.size() > 25);
                    if (group == null) {
                        break;
                    }
                    builtGroups.add(group);
                    this.groups.add(group);
                    pageViews.add(this.section.createPageView(flipboardActivity, group));
                } else {
                    List buildItemGroups = SectionFragment.buildItemGroups(this.section, (FeedItem) this.items.get(0), this.groups, this.pageboxes);
                    if (buildItemGroups != null && !buildItemGroups.isEmpty()) {
                        this.groups.addAll(buildItemGroups);
                        builtGroups.addAll(buildItemGroups);
                        Iterator it = buildItemGroups.iterator();
                        while (it.hasNext()) {
                            pageViews.add(this.section.createPageView(flipboardActivity, (Group) it.next()));
                        }
                        // An expanded item counts all its child groups toward the limit. Example:
                        // at i = 2 with three child groups, i becomes 5, and the loop's ++ makes
                        // it 6, which ends a normal batch.
                        i += buildItemGroups.size();
                    }
                    this.items.remove(0);
                }
            }
            // The first batch's first page has the section's menu items also when it is no top
            // item's page (this.groups held only this batch's groups then).
            if (this.groups.size() == builtGroups.size() && !pageViews.isEmpty() && !this.section.section.hasTopItem()) {
                ((SectionLayout) pageViews.getFirst()).configureSectionMenu(this.section.section);
            }
            // Both lists go to the main thread in the same order, one view per group.
            FlipboardManager.instance.postOnMainThread(new ApplyGroupsTask(this, builtGroups, pageViews));
        }
    }
}
