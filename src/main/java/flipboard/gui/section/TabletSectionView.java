package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.gui.FLTextView2;
import flipboard.gui.flip.PageHolder;
import flipboard.gui.flip.SectionPageList;
import flipboard.gui.item.FeedItemHolder;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

import java.util.ArrayList;
import java.util.List;

/**
 * Page list for the section screen on tablet.
 * Horizontal scrolling is disabled.
 */
public final class TabletSectionView extends SectionPageList {

    public TabletSectionView(Context context) {
        super(context);
        // Page views are reused instead of being rebuilt each time.
        reuseViews = true;
    }

    /**
     * Refreshes the items of the SectionLayout in every page.
     */
    final void refreshPages() {
        // Every active page view must be a SectionLayout, or the cast throws.
        for (PageHolder page : activePages) {
            SectionLayout pageView = (SectionLayout) page.getView();
            pageView.refreshItems();
        }
    }

    /**
     * Collects every FeedItemHolder with an item inside {@code view}.
     */
    public static void collectItems(View view, List<FeedItemHolder> result) {
        // A FeedItemHolder is not searched further, even when it is a ViewGroup. Holders with no
        // item are skipped.
        if (view instanceof FeedItemHolder) {
            FeedItemHolder feedItemView = (FeedItemHolder) view;
            if (feedItemView.getFeedItem() != null) {
                result.add(feedItemView);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectItems(group.getChildAt(i), result);
            }
        }
    }

    /**
     * The range is inclusive at both ends and clamped to the page list. Example: with 5 pages,
     * start -1 and end 10 become 0 to 4. An empty list gives end -1, so nothing is added.
     */
    private List<FeedItemHolder> collectRange(int start, int end, List<FeedItemHolder> result) {
        List<PageHolder> pages = getPageHolders();
        start = Math.max(start, 0);
        end = Math.min(end, pages.size() - 1);
        for (int i = start; i <= end; i++) {
            collectItems(pages.get(i), result);
        }
        return result;
    }

    /**
     * Collects the items of the pages around the current one
     * and hands their first items to the manager.
     */
    public final void updateVisibleItems() {
        List<FeedItemHolder> itemViews = new ArrayList<FeedItemHolder>();
        // This collects the current page and the next two, then the page before. Example: current
        // index 3 gives pages 3, 4 and 5, then page 2. The ranges never overlap.
        collectRange(currentPageIndex, currentPageIndex + 2, itemViews);
        collectRange(currentPageIndex - 1, currentPageIndex - 1, itemViews);

        // Nothing is prefetched when no items were found.
        if (itemViews.size() == 0) {
            return;
        }

        // Each holder adds the first item of its item's section; items the client made for its own
        // pages belong to no section. The 3 is only the initial capacity.
        List<FeedItem> sections = new ArrayList<FeedItem>(3);
        for (FeedItemHolder holder : itemViews) {
            Section2 itemSection = holder.getFeedItem().getSection();
            sections.add(itemSection != null ? itemSection.getFirstItem() : null);
        }
        FlipboardManager.instance.prefetch(sections);
    }

    @Override
    public final void onScrollIdle() {
        // The base handling runs before the visible items are recomputed.
        super.onScrollIdle();
        updateVisibleItems();
    }

    @Override
    protected final void refresh() {
        super.refresh();
        updateVisibleItems();
    }

    /**
     * Replaces the item with {@code remoteId} with a message view showing {@code stringRes}.
     * @param remoteId id of the item to replace
     * @param stringRes string resource of the message
     */
    final void showEmptyMessage(String remoteId, int stringRes) {
        List<FeedItemHolder> itemViews = new ArrayList<FeedItemHolder>();
        // Integer.MAX_VALUE is clamped to the last page, so this scans every page.
        collectRange(0, Integer.MAX_VALUE, itemViews);
        for (FeedItemHolder holder : itemViews) {
            // remoteId must not be null. Every matching holder is replaced, not only the first
            // one.
            if (remoteId.equals(holder.getFeedItem().id)) {
                ViewGroup viewGroup = (ViewGroup) holder;
                viewGroup.removeAllViews();
                viewGroup.setTag(null);
                View textViewWrapper = View.inflate(viewGroup.getContext(), R.layout.item_message, null);
                FLTextView2 textView = (FLTextView2) textViewWrapper.findViewById(R.id.message_text);
                textView.setText(getContext().getResources().getString(stringRes));
                // The holder's parent must be a SectionLayout.
                SectionLayout layout = ((SectionLayout) viewGroup.getParent());
                layout.replaceItemView(viewGroup, textViewWrapper);
            }
        }
    }

    @Override
    protected final boolean isScrollingEnabled() {
        // Scrolling stays off, as the class comment says.
        return false;
    }

    @Override
    protected final void onSectionChanged() {
        // The context must be a SectionTabletActivity, or the cast throws.
        super.onSectionChanged();
        ((SectionTabletActivity) getContext()).clearSectionState();
    }

    /**
     * Shows or hides the add-section button of every page, as the section now is one of the
     * user's or not.
     */
    final void updateAddButton() {
        for (PageHolder page : activePages) {
            ((SectionLayout) page.getView()).updateAddSectionButton();
        }
    }

    /**
     * Flips to the page that holds an item of the section, else to the page at the index.
     */
    final void scrollToSection(String sectionId, int pageIndex) {
        List<PageHolder> pages = getPageHolders();
        for (int i = 0; i < pages.size(); i++) {
            List<FeedItemHolder> holders = new ArrayList<FeedItemHolder>();
            collectItems(pages.get(i), holders);
            for (FeedItemHolder holder : holders) {
                if (sectionId.equals(holder.getFeedItem().remoteId)) {
                    setCurrentPage(i);
                    return;
                }
            }
        }
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            setCurrentPage(pageIndex);
        }
    }

    /**
     * The loading page is gone: the list shows its current page again, within its pages.
     */
    final void resetLoadingState() {
        flipTo(currentPageIndex);
    }
}
