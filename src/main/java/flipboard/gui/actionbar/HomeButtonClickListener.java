/*
 * Handles a click on the action bar's home button by opening or closing the bar's overflow popup
 * through toggleOverflowMenu.
 */
package flipboard.gui.actionbar;

import android.view.View;

/**
 * The home button opens the overflow menu, or closes it when it is open.
 */
final class HomeButtonClickListener implements View.OnClickListener {
    final FLActionBar actionBar;

    HomeButtonClickListener(FLActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public final void onClick(View v) {
        actionBar.toggleOverflowMenu();
    }
}
