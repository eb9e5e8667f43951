package flipboard.gui.section;

import android.view.View;

import flipboard.app.R;
import flipboard.io.UsageTracker;

/**
 * Reports the post-follow view of the action bar, if there is an action bar.
 */
final class PostFollowRunnable implements Runnable {
    final SectionsChangedListener listener;

    PostFollowRunnable(SectionsChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Without an action bar, nothing is tracked.
        if (listener.sectionLayout.actionBar != null) {
            View buttonBubble = listener.sectionLayout.actionBar.findViewById(R.id.post_follow_anchor);
            UsageTracker.instance.trackView(buttonBubble, "postFollowHF");
        }
    }
}
