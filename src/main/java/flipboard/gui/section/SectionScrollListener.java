/*
 * Starts the next page fetch when the last visible row is the position just after the last item,
 * which is the footer row. Once hasMore is false that position no longer exists, so the fetch
 * stops firing.
 */
package flipboard.gui.section;

import android.widget.AbsListView;

final class SectionScrollListener implements AbsListView.OnScrollListener {
    
    final SectionListDialog dialog;

    SectionScrollListener(SectionListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getLastVisiblePosition() == dialog.items.size()) {
            dialog.loadNextPage();
        }
    }
    
}
