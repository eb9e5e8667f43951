/*
 * Switches the tab strip's pager to the tab index captured when this listener was built for that
 * tab.
 */
package flipboard.gui.personal;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final int index;
    final TabStripStatic strip;

    TabClickListener(TabStripStatic tabStripStatic, int index) {
        this.strip = tabStripStatic;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        strip.pager.setCurrentItem(index);
    }
}
