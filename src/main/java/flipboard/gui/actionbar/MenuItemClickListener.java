/*
 * Routes a tap on an action bar item. The overflow popup is closed first, then the item's own
 * listener may claim the tap, and whatever it leaves goes to the bar's activity.
 */
package flipboard.gui.actionbar;

import android.view.View;
import android.view.Window;

/**
 * A tap on a menu item, shown in the bar or in the overflow popup. The item's own click listener
 * hears it first; unless that handles it, it goes to the activity as an options menu selection,
 * that is to the activity's onOptionsItemSelected and then to its fragments' menus.
 */
final class MenuItemClickListener implements View.OnClickListener {
    final FLActionBar actionBar;
    final ActionBarItem item;

    MenuItemClickListener(FLActionBar actionBar, ActionBarItem item) {
        this.actionBar = actionBar;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Closing the overflow first means it is closed whichever handler ends up taking the tap.
        actionBar.dismissOverflowMenu();
        if (item.clickListener != null && item.clickListener.onMenuItemClick(item)) {
            return;
        }
        if (actionBar.activity != null) {
            actionBar.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
    }
}
