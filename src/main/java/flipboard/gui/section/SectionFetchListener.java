/*
 * Receives a page of section items fetched for SectionListDialog and moves the outcome onto the
 * main thread. On success the result is read as a UsageSet, and its categories go to a
 * SectionFetchResultRunnable. On failure the paging state is reset and the list is redrawn.
 */
package flipboard.gui.section;

import flipboard.model.Category;
import flipboard.model.UsageSet;
import flipboard.service.FetchCallback;
import flipboard.service.FlipboardManager;

import java.util.List;

final class SectionFetchListener implements FetchCallback {
    
    final SectionListDialog dialog;

    SectionFetchListener(SectionListDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onSuccess(Object result) {
        // The cast throws ClassCastException if the fetch returns anything other than a UsageSet.
        final List<Category> sections = ((UsageSet) result).categories;
        FlipboardManager.instance.postOnMainThread(new SectionFetchResultRunnable(this, sections));
    }

    @Override
    public final void onFailure(String error) {
        // A failure ends paging, so getCount drops the footer row. Applied on the main thread too.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.hasMore = false;
                dialog.nextPageToken = null;
                dialog.adapter.notifyDataSetChanged();
            }
        });
    }
    
}
