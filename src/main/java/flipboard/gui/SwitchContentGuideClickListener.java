/*
 * Opens the content guide switcher from the account header, asking it to set the featured setting
 * to the opposite of its current state.
 */
package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.activities.SwitchContentGuideActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

final class SwitchContentGuideClickListener implements View.OnClickListener {
    final AccountHeader parent;

    SwitchContentGuideClickListener(AccountHeader parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // The extra carries the inverse: true when featured content is currently off.
        boolean enable = !FlipboardManager.instance.isFeaturedEnabled();
        // The result comes back to the header's activity under request code 12345.
        parent.activity.startActivityForResult(
                new Intent(parent.activity, SwitchContentGuideActivity.class)
                        .putExtra("featured_switcher", enable), 12345);
        parent.activity.overridePendingTransition(R.anim.content_guide_enter, R.anim.content_guide_exit);
    }
}
