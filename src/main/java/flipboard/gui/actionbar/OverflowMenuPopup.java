/*
 * Builds a popup list from a snapshot of overflow items, one inflated row per item, and shows it
 * hanging from an anchor view or from the bar's end. Enabled rows get a MenuItemClickListener, so
 * a pick is handled the way any item tap is. The bar's menuDisplayed flag is set when the popup
 * shows. onDismiss clears it along with the bar's overflowPopup reference, and PopupWindow calls
 * onDismiss however the window closes.
 */
package flipboard.gui.actionbar;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup that lists the menu items that have no room in the bar, one row each (title, and the
 * subtitle when there is one). A tap on a row goes where a tap on the item's button would go.
 * Closing the popup, also by a tap outside it, clears the bar's reference to it.
 */
public class OverflowMenuPopup implements PopupWindow.OnDismissListener {
    final FlipboardActivity activity;
    final FLActionBar actionBar;
    /**
     * The view the popup drops down from; null drops it from the bar's end, where the home
     * button sits.
     */
    final View anchor;
    /**
     * A copy: the bar refills its own list each time it is measured.
     */
    final List<ActionBarItem> items;
    PopupWindow window;

    public OverflowMenuPopup(FlipboardActivity activity, FLActionBar actionBar, View anchor, List<ActionBarItem> items) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.anchor = anchor;
        this.items = new ArrayList<ActionBarItem>(items);
    }

    public final void show() {
        ViewGroup list = (ViewGroup) View.inflate(activity, R.layout.action_bar_overflow_menu, null);
        for (ActionBarItem item : items) {
            View row = View.inflate(activity, R.layout.action_bar_overflow_item, null);
            // Giving each row the item's id lets the row be found by that id inside the list.
            row.setId(item.id);
            TextView title = (TextView) row.findViewById(R.id.overflow_item_title);
            TextView subtitle = (TextView) row.findViewById(R.id.overflow_item_subtitle);
            title.setText(item.getTitle());
            // Without a subtitle, the subtitle view keeps whatever visibility the row layout gives
            // it.
            if (item.subtitle != null) {
                subtitle.setText(item.subtitle);
                subtitle.setVisibility(View.VISIBLE);
            }
            // Disabled items, such as labels, are listed greyed out and take no taps.
            title.setEnabled(item.enabled);
            row.setEnabled(item.enabled);
            if (item.enabled) {
                row.setOnClickListener(new MenuItemClickListener(actionBar, item));
            }
            list.addView(row);
        }
        // The last argument makes the window focusable, so it takes key events such as back while
        // it is open.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Without a background the popup would not close on a tap outside it.
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.overflow_menu_background)));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
        if (anchor != null) {
            window.showAsDropDown(anchor);
        } else {
            // With zero offsets and Gravity.END, the popup's end edge lines up with the bar's end
            // edge, just below the bar.
            window.showAsDropDown(actionBar, 0, 0, Gravity.END);
        }
        actionBar.menuDisplayed = true;
    }

    public final void dismiss() {
        // window is null until show has run, so an early dismiss does nothing; closing through the
        // window also runs onDismiss.
        if (window != null) {
            window.dismiss();
        }
    }

    @Override
    public final void onDismiss() {
        actionBar.menuDisplayed = false;
        actionBar.overflowPopup = null;
    }
}
