/*
 * Watches FlipboardManager for changes to which sections the user follows. When the changed
 * section is the profile page's own section, it rebinds the page on the main thread. All other
 * events are ignored.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.SectionEvent;
import flipboard.util.Observer;

/**
 * Binds a phone's profile page again when the user starts or stops following its section, so
 * that its button says so.
 */
final class SectionObserver implements Observer<FlipboardManager, SectionEvent, Object> {
    final ProfilePage profilePage;

    SectionObserver(ProfilePage profilePage) {
        this.profilePage = profilePage;
    }

    @Override
    public void onEvent(FlipboardManager manager, SectionEvent event, Object data) {
        // The section is captured when the event arrives, while the page's magazine field is read
        // only when the posted Runnable runs.
        final Section2 section = profilePage.section;
        // The event's data must be a Section2 that isSameSection matches, so changes to other
        // sections don't rebind the page.
        if (event == SectionEvent.FOLLOWING_CHANGED && section != null && data instanceof Section2
                && section.isSameSection((Section2) data)) {
            manager.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    profilePage.bind(section, profilePage.magazine);
                }
            });
        }
    }
}
