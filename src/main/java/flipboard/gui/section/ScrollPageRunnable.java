package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.gui.flip.PageDirection;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;

/**
 * Work done after a page scroll: load more groups, record ad impressions, and mark pages seen.
 */
final class ScrollPageRunnable implements Runnable {

    final SectionFragment pager;
    final int page;
    final int position;
    final PageDirection direction;

    ScrollPageRunnable(SectionFragment pager, int page, int position, PageDirection direction) {
        this.pager = pager;
        this.page = page;
        this.position = position;
        this.direction = direction;
    }

    @Override
    public final void run() {
        ViewGroup mainView = (ViewGroup) pager.getView();
        // Adds pages once the reader is within 5 of the last loaded group.
        if (mainView != null && pager.getCurrentPageView().getCurrentIndex() >= pager.groups.size() - 5) {
            pager.addPages(false);
        }
        if (pager.adManager != null) {
            // Impressions are recorded only for page 0 or 1.
            if (page <= 1) {
                pager.recordImpressions(position);
            }
            pager.appState.postOnMainThread(new ScrubberRefreshRunnable(this));
        }

        if (pager.useCoverStories) {
            int newIndex = pager.currentViewIndex;
            // Steps back against the scroll to the page just left.
            newIndex += direction == PageDirection.NEXT ? -1 : 1;
            // The background task gets its own copy of the group list.
            final ArrayList list = new ArrayList(pager.groups);
            FlipboardManager.instance.runInBackground(new InsertPagesRunnable(this, newIndex, list));
        }
    }

}
