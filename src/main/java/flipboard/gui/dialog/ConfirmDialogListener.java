/*
 * Callback base for dialog events, where subclasses override only the hooks they need. Each hook
 * gets the dialog fragment concerned, so one listener can serve several dialogs.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Receives what the user does in a ConfirmDialog or an FLProgressDialog. Every hook does nothing
 * unless overridden.
 */
public abstract class ConfirmDialogListener {

    /**
     * Called for the positive button; the negative and neutral hooks below match their buttons the
     * same way.
     */
    public void onPositiveClicked(DialogFragment dialog) {
    }

    public void onNegativeClicked(DialogFragment dialog) {
    }

    public void onNeutralClicked(DialogFragment dialog) {
    }

    /**
     * A row of the dialog's item list was picked; the dialog is dismissed after this returns.
     */
    public void onItemClicked(DialogFragment dialog, int position) {
    }

    /**
     * The dialog was cancelled (back key or a touch outside it).
     */
    public void onCancel(DialogFragment dialog) {
    }

    /**
     * The dialog was dismissed, whatever closed it (EditContributorsDialog tells this).
     */
    public void onDialogDismissed(DialogFragment dialog) {
    }
}
