/*
 * Shows an error dialog with a title, a message and one OK button, and does nothing else.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

/**
 * Posted to the UI thread when a build is requested after startup failed. No build starts, and the
 * single neutral button only dismisses.
 */
final class TocNotReadyDialog implements Runnable {
    final FlipboardActivity activity;

    TocNotReadyDialog(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleRes(R.string.toc_error_title);
        confirmDialog.setMessageRes(R.string.toc_not_ready_message);
        confirmDialog.setNeutralButton(R.string.ok_button);
        // The dialog is shown through the activity's support fragment manager under the tag
        // "error", which is where AppHarness.dialog would look for it.
        confirmDialog.show(this.activity.getSupportFragmentManager(), "error");
    }
}
