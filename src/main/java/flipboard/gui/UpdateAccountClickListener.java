package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.activities.UpdateAccountActivity;
import flipboard.service.AppManager;

final class UpdateAccountClickListener implements View.OnClickListener {
    final AccountHeader parent;

    UpdateAccountClickListener(AccountHeader parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Only logged-out users are sent to update their account. The result arrives with request
        // code 7747.
        if (!AppManager.instance.isLoggedIn()) {
            this.parent.activity.startActivityForResult(
                    new Intent(this.parent.activity, UpdateAccountActivity.class), 7747);
        }
    }
}
