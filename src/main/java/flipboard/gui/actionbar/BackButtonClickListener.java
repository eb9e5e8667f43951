/*
 * Handles a back button click for FLActionBar. It closes any open overflow popup, then calls
 * onBackPressed on the bar's listener when one is set, or else on the bar's activity. With neither
 * set, only the popup is closed.
 */
package flipboard.gui.actionbar;

import android.view.View;

/**
 * The back button goes back in the dialog the bar is attached to, or else in the activity.
 */
final class BackButtonClickListener implements View.OnClickListener {
    final FLActionBar actionBar;

    BackButtonClickListener(FLActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public final void onClick(View v) {
        actionBar.dismissOverflowMenu();
        if (actionBar.listener != null) {
            actionBar.listener.onBackPressed();
        } else if (actionBar.activity != null) {
            actionBar.activity.onBackPressed();
        }
    }
}
