/*
 * Main-thread failure path of RequestCallback: it closes the progress dialog and shows a plain
 * error dialog.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

final class RequestErrorTask implements Runnable {
    final RequestCallback outer;

    RequestErrorTask(RequestCallback requestCallback) {
        this.outer = requestCallback;
    }

    @Override
    public final void run() {
        // Dismissed first, so the progress dialog closes even when the activity is gone and no
        // error dialog can be shown.
        this.outer.dialog.dismiss();
        FlipboardActivity flipboardActivity = (FlipboardActivity) this.outer.section.getActivity();
        if (flipboardActivity != null && flipboardActivity.isActive()) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setMessageRes(R.string.requestFailedMessage);
            confirmDialog.setPositiveButton(R.string.ok_button);
            confirmDialog.show(flipboardActivity.getSupportFragmentManager(), "error");
        }
    }
}
