/*
 * Opens a section when the text button is tapped, using the intent the section builds from the
 * stored arguments.
 */
package flipboard.gui.actionbar;

import android.os.Bundle;
import android.view.View;

import flipboard.service.Section2;

/**
 * The text button, which names a section, opens that section.
 */
final class TextButtonClickListener implements View.OnClickListener {
    final FLActionBar actionBar;
    final Section2 section;
    final Bundle args;

    TextButtonClickListener(FLActionBar actionBar, Section2 section, Bundle args) {
        this.actionBar = actionBar;
        this.section = section;
        this.args = args;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the menu item listener, this does not check the bar's activity for null, so the
        // bar must have one by the time of a tap.
        actionBar.activity.startActivity(section.getLaunchIntent(actionBar.activity, args));
    }
}
