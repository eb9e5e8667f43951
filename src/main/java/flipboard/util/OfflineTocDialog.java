/*
 * Shows a TOC error dialog saying the device is offline; TocBuilder.buildTocIfNeeded posts it to
 * the main thread when there is no network.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

final class OfflineTocDialog implements Runnable {
    final FlipboardActivity activity;

    OfflineTocDialog(FlipboardActivity flipboardActivity) {
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        String string = this.activity.getString(R.string.toc_offline_message);
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitleRes(R.string.toc_error_title);
        confirmDialog.setMessage(string);
        // Only a neutral OK button is set and no listener is attached.
        confirmDialog.setNeutralButton(R.string.ok_button);
        confirmDialog.show(this.activity.getSupportFragmentManager(), "error");
    }
}
