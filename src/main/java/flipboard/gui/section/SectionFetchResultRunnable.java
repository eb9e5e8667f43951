/*
 * Applies fetched categories to SectionListDialog on the main thread. It clears the loading flag
 * and finds the first category whose id matches the dialog's section id. It then appends that
 * category's items, stores its page key as the next token and refreshes the adapter.
 */
package flipboard.gui.section;

import flipboard.model.Category;

import java.util.List;

final class SectionFetchResultRunnable implements Runnable {

    final SectionFetchListener listener;
    final List sections;

    SectionFetchResultRunnable(SectionFetchListener listener, List sections) {
        this.listener = listener;
        this.sections = sections;
    }

    @Override
    public final void run() {
        listener.dialog.loading = false;
        for (Category category : (List<Category>)sections) {
            if (listener.dialog.section != null && category.id.equals(listener.dialog.section.id)) {
                if (category.items != null && !category.items.isEmpty()) {
                    listener.dialog.items.addAll(category.items);
                }
                listener.dialog.nextPageToken = category.pageKey;
                // A null page key ends paging, which also drops the footer row. If no category
                // matches, only loading is cleared and the token stays, so the next scroll to the
                // footer requests the same page again.
                if (listener.dialog.nextPageToken == null) {
                    listener.dialog.hasMore = false;
                }
                listener.dialog.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
