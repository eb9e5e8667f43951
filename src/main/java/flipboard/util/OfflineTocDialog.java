package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringRes;
import flipboard.gui.dialog.ConfirmDialog;

/**
 * Posted to the UI thread when a build is requested while offline. No build starts, and the single
 * neutral button only dismisses.
 */
final class OfflineTocDialog implements Runnable {
    final FlipboardActivity activity;

    OfflineTocDialog(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        String string = this.activity.getString(StringRes.toc_offline_message);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleResource(StringRes.toc_error_title);
        confirmDialog.setMessage(string);
        confirmDialog.setNeutralButton(StringRes.ok_button);
        confirmDialog.show(this.activity.getSupportFragmentManager(), "error");
    }
}
