/*
 * Keeps one synthetic page at the front of a metered section's page list and swaps its view
 * between an interstitial and a roadblock as the read count changes. update is the entry point. It
 * keeps fragment.groups and the pager's pages in step by inserting or removing at the same index
 * in both, and it builds the page view through the fragment's createPageView. Each click handler
 * sets a DismissAction on its view before flipping on or opening the contents drawer.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.ContentDrawerActivity;
import flipboard.app.R;
import flipboard.gui.ActionHandler;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.flip.PageDirection;
import flipboard.gui.flip.SectionPageList;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.ContentUtil;
import flipboard.util.DismissAction;

/**
 * The first page of a metered source's section (ContentUtil): its interstitial, which says how
 * many of its free articles the reader has read and names the section's first one, while fewer
 * than its limit are read; its roadblock from then on. The page is a group of one synthetic item
 * (TYPE), which createPageView makes the page for; its links flip on to the section's pages, or
 * (the roadblock's menu item) open the contents, and set the action its dismissal is reported
 * with.
 */
final class MeteringPage {
    /**
     * Used as both the type and the id of the synthetic item; isMeteringGroup recognises the page
     * as a lone item of this type.
     */
    static final String TYPE = "synthetic-client-metering-page";

    private MeteringPage() {
    }

    /**
     * Puts the page in front of a metered section's pages, shown when the reader is on the first
     * page; makes it again when the count read changed since it was made, or it is the roadblock's
     * turn. Nothing happens before the section has pages.
     */
    static void update(SectionFragment fragment) {
        SectionPageList pages = fragment.pagerView;
        Section2 section = fragment.getSection();
        // Without a pager, pages, an activity or a service, there is nothing to put the page in
        // front of and nothing to meter.
        if (pages == null || fragment.groups.isEmpty() || fragment.getActivity() == null || section.getService() == null) {
            return;
        }
        FeedInfo info = FlipboardManager.instance.getServiceInfo(section.getService());
        if (!ContentUtil.isMetered(info)) {
            return;
        }
        // A rebuild from the top puts its pages in front of the page: it goes to the front again.
        for (int i = 1; i < fragment.groups.size(); i++) {
            // The search starts at 1, so a page already at the front stays, and the break stops
            // after the first match. The same index is removed from groups and from the pager so
            // the two stay aligned.
            if (isMeteringGroup(fragment.groups.get(i))) {
                fragment.groups.remove(i);
                pages.removePage(i);
                break;
            }
        }
        Group first = fragment.groups.get(0);
        if (isMeteringGroup(first)) {
            // The existing page's content is the first view of the SectionLayout at index 0.
            View page = ((SectionLayout) pages.getPageView(0)).pageViews.get(0);
            boolean atLimit = ContentUtil.isAtLimit(fragment.getActivity(), info);
            // An interstitial is rebuilt when the limit is now reached or its shown count is
            // stale; a roadblock is rebuilt only when the reader is no longer at the limit.
            // Example: an interstitial made at 2 read, with 3 now read and still below the limit,
            // fails hasSameCount and is rebuilt.
            if (page instanceof Interstitial ? atLimit || !((Interstitial) page).hasSameCount() : !atLimit) {
                // Read before removePage, which could change the current index.
                boolean atFront = pages.getCurrentIndex() == 0;
                pages.removePage(0);
                show(fragment, build(fragment, first), atFront);
            }
        } else {
            FeedItem item = new FeedItem();
            item.type = TYPE;
            item.id = TYPE;
            item.service = section.getService();
            // The single-item page uses the fragment's backup template.
            Group group = new Group(section, fragment.getBackupTemplate(), item, false);
            boolean atFront = pages.getCurrentIndex() == 0;
            fragment.addGroupAt(0, group);
            show(fragment, build(fragment, group), atFront);
            // The scrubber now counts one more page.
            fragment.setScrubberCount(fragment.groups.size());
        }
        // Inserting or replacing page 0 can shift the pager's index, so the fragment's view index
        // and scrubber are synced to it.
        fragment.setCurrentViewIndex(pages.getCurrentIndex());
        fragment.setScrubberIndex(pages.getCurrentIndex());
    }

    /**
     * Adds the page in front; when the reader was on the first page it is shown in its place, and
     * counts as seen when the screen is on.
     */
    private static void show(SectionFragment fragment, SectionLayout page, boolean atFront) {
        fragment.pagerView.addPage(0, page);
        if (atFront) {
            fragment.pagerView.flipTo(0);
            // The page is reported shown only while the fragment is resumed; its view must be an
            // ActionHandler or the cast throws.
            if (fragment.isResumed()) {
                ((ActionHandler) page.pageViews.get(0)).onPageStateChanged(true, 0);
            }
        }
    }

    private static boolean isMeteringGroup(Group group) {
        return group.items.size() == 1 && TYPE.equals(group.items.get(0).type);
    }

    private static SectionLayout build(SectionFragment fragment, Group group) {
        SectionLayout page = fragment.createPageView(fragment.getActivity(), group);
        // The page gets the fragment's scrubber, then its section, then its items, in that order.
        page.setScrubber(fragment.scrubber);
        page.bindSection(fragment.getSection());
        page.applyItems();
        return page;
    }

    /**
     * The interstitial or the roadblock of the fragment's section, as the count read is now.
     */
    static ViewGroup inflate(final SectionFragment fragment, Context context) {
        Section2 section = fragment.getSection();
        FeedInfo info = FlipboardManager.instance.getServiceInfo(section.getService());
        // The service info's articleCount is overwritten with the stored read count before the
        // limit check, so both the choice of view and the views themselves see the current count.
        info.articleCount = ContentUtil.getReadCount(context, info.id);
        if (ContentUtil.isAtLimit(context, info)) {
            final RoadBlock roadBlock = (RoadBlock) View.inflate(context, R.layout.roadblock, null);
            roadBlock.findViewById(R.id.section_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss action is set before the flip, so the roadblock already holds it
                    // when the flip leaves the page.
                    roadBlock.setDismissAction(DismissAction.section);
                    fragment.pagerView.flip(PageDirection.NEXT);
                }
            });
            roadBlock.findViewById(R.id.menu_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roadBlock.setDismissAction(DismissAction.otherSource);
                    ContentDrawerActivity.openContentDrawer(fragment.getActivity());
                }
            });
            return roadBlock;
        }
        final Interstitial interstitial = (Interstitial) View.inflate(context, R.layout.interstitial, null);
        // The interstitial names the section's first item only when the section has items;
        // otherwise it stays unbound.
        if (section.getItems() != null && !section.getItems().isEmpty()) {
            interstitial.bind(section.getTitle(), section.getItems().get(0));
        }
        interstitial.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitial.setDismissAction(DismissAction.next);
                fragment.pagerView.flip(PageDirection.NEXT);
            }
        });
        interstitial.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitial.setDismissAction(DismissAction.skip);
                fragment.pagerView.flip(PageDirection.NEXT);
            }
        });
        return interstitial;
    }
}
