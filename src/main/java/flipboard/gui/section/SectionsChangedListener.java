/*
 * Observer for section and following events. A sections change posts both the post-follow tracking
 * and an item refresh, a following change posts only the refresh, and other events are ignored.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

/**
 * Observes changes of the sections and of following and updates the section layout.
 */
final class SectionsChangedListener implements Observer {
    final SectionLayout sectionLayout;

    SectionsChangedListener(SectionLayout sectionLayout) {
        this.sectionLayout = sectionLayout;
    }

    @Override
    public final void onEvent(Object observable, Object arg1, Object arg2) {
        // arg1 must be a FlipboardEvent, or the cast throws.
        FlipboardEvent event = (FlipboardEvent) arg1;
        if (event == FlipboardEvent.SECTIONS_CHANGED) {
            FlipboardManager.instance.postOnMainThread(new PostFollowRunnable(this));
        }
        if (event == FlipboardEvent.SECTIONS_CHANGED || event == FlipboardEvent.FOLLOWING_CHANGED) {
            FlipboardManager.instance.postOnMainThread(new RefreshSectionsRunnable(this));
        }
    }
}
