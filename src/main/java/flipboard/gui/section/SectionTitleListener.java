/*
 * Observer registered on a Section2 that waits for END_UPDATE, then unregisters itself and posts
 * work to the main thread for the SectionLayout. It always posts updateTitle. It also posts a
 * direct text change on the title view when the section is the page's own and its title differs
 * from the shown one.
 */
package flipboard.gui.section;

import flipboard.gui.FLTextView2;
import flipboard.service.BuildState;
import flipboard.service.Section2;
import flipboard.util.Observer;

/**
 * Listens to updates of a Section and changes the title when an update ends.
 */
final class SectionTitleListener implements Observer {
    final SectionLayout sectionLayout;
    final FLTextView2 titleView;

    SectionTitleListener(SectionLayout sectionLayout, FLTextView2 titleView) {
        this.sectionLayout = sectionLayout;
        this.titleView = titleView;
    }

    @Override
    public final void onEvent(Object observable, Object state, Object data) {
        // The cast assumes the listener is only ever registered on Section2 instances.
        Section2 section = (Section2) observable;
        boolean ended = state == BuildState.END_UPDATE;
        // The title is replaced only for the section the page shows, and only when
        // it differs from the shown text.
        boolean sameSection = section.getRemoteId() != null && section.getRemoteId().equals(sectionLayout.section.getRemoteId());
        String title = section.getTitle();
        boolean hasNewTitle = title != null && !title.equals(titleView.getText());
        // Other states are ignored, and the listener stays registered until the update ends.
        if (ended) {
            // The listener removes itself on END_UPDATE, so it acts at most once per registration.
            section.removeObserver(this);
            // Posted on every END_UPDATE, even for another section or an unchanged title.
            sectionLayout.flipboardManager.postOnMainThread(sectionLayout::updateTitle);
            if (sameSection && hasNewTitle) {
                // Set the new title
                sectionLayout.flipboardManager.postOnMainThread(new SetTextRunnable(this, title));
            }
        }
    }
}
