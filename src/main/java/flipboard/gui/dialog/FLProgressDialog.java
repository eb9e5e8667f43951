/*
 * Stores its message in the arguments, as ConfirmDialog does, and builds a ProgressDialog from
 * them in onCreateDialog. The listener is held as a plain field, and this class only ever calls
 * its onCancel hook.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;

/**
 * A dialog with a message and an indeterminate progress spinner. Cancelling it (back key) is
 * passed to its listener's onCancel.
 */
public class FLProgressDialog extends FLDialogFragment {
    private ConfirmDialogListener listener;

    public final void setMessageRes(int id) {
        ensureArguments().putInt("message_res", id);
    }

    public final void setMessage(String message) {
        ensureArguments().putString("message", message);
    }

    public final void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows through the activity's support fragment manager under the tag, by which the manager
     * can find it later.
     */
    public final void show(FlipboardActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Indeterminate means the spinner shows work going on without any amount of progress.
        dialog.setIndeterminate(true);
        // Only the back key cancels, not a stray touch beside the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // A resource id wins over plain text; 0, the unset value, falls back to the "message"
        // string.
        int message = ensureArguments().getInt("message_res");
        if (message != 0) {
            dialog.setMessage(getText(message));
        } else {
            dialog.setMessage(ensureArguments().getString("message"));
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel(this);
        }
    }
}
