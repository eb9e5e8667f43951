/*
 * Rebinds the bio item with its current section and feed item when the manager reports a following
 * change for the section that item shows. Events of other kinds, events for other sections, and
 * events before the item has a section are ignored.
 */
package flipboard.gui.section.item;

import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.SectionEvent;
import flipboard.util.Observer;

/**
 * Binds a profile's bio card again when the user starts or stops following its section, so that
 * its button says so.
 */
final class ProfileBioObserver implements Observer<FlipboardManager, SectionEvent, Object> {
    final ProfileBioItem bioItem;

    ProfileBioObserver(ProfileBioItem bioItem) {
        this.bioItem = bioItem;
    }

    @Override
    public void onEvent(FlipboardManager manager, SectionEvent event, Object data) {
        final Section2 section = bioItem.feedSection;
        if (event == SectionEvent.FOLLOWING_CHANGED && section != null && data instanceof Section2
                && section.isSameSection((Section2) data)) {
            // The rebind is posted so it runs on the main thread, whatever thread delivered the
            // event; the captured section is the one just matched.
            manager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    bioItem.bind(section, bioItem.feedItem);
                }
            });
        }
    }
}
