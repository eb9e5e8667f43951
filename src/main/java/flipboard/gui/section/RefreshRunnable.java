/*
 * A main-thread task posted by SectionRefreshCallback that hands the pager's hosting activity,
 * cast to FlipboardActivity, to ActivityLauncher.start.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.ActivityLauncher;

final class RefreshRunnable implements Runnable {

    final SectionRefreshCallback callback;

    RefreshRunnable(SectionRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ActivityLauncher.start((FlipboardActivity) callback.pager.getActivity());
    }

}
