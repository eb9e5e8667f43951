/*
 * Watches the User for SECTIONS_CHANGED. On that event it posts a Runnable to the main thread,
 * which sets the footer button's label from the section's follow state. Other events leave the
 * label as it is.
 */
package flipboard.gui.actionbar;

import flipboard.gui.FLButton;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

/**
 * Keeps the footer's follow button label in step with the user's sections. The user may report
 * from any thread, so the label is set on the main thread.
 */
final class FollowStateObserver implements Observer<User, FlipboardEvent, Object> {
    final FLActionBar actionBar;
    final Section2 section;
    final FLButton button;

    FollowStateObserver(FLActionBar actionBar, Section2 section, FLButton button) {
        this.actionBar = actionBar;
        this.section = section;
        this.button = button;
    }

    @Override
    public final void onEvent(User user, FlipboardEvent event, Object data) {
        if (event == FlipboardEvent.SECTIONS_CHANGED) {
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // isFollowing is read when the Runnable runs, so the label shows the state at
                    // that time, not at the time of the event.
                    actionBar.setButtonLabel(button, section.isFollowing());
                }
            });
        }
    }
}
