package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.activities.UpdateAccountActivity;
import flipboard.service.FlipboardManager;

final class UpdateAccountClickListener implements View.OnClickListener {
    final AccountHeader parent;

    UpdateAccountClickListener(AccountHeader parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Only users without an account are sent to update their account. The result arrives
        // with request code 7747.
        if (FlipboardManager.instance.getUser().hasNoFlipboardAccount()) {
            this.parent.activity.startActivityForResult(
                    new Intent(this.parent.activity, UpdateAccountActivity.class), 7747);
        }
    }
}
