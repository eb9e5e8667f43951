/*
 * Routes a list-dialog item click to the DialogInterface.OnClickListener stored at the same index,
 * passing it the fragment's dialog and that index.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

import java.util.List;

final class DialogItemListener extends ConfirmDialogListener {
    final List listeners;

    DialogItemListener(List list) {
        this.listeners = list;
    }

    /**
     * Every clickable index needs an OnClickListener in the list, or the cast or get fails.
     */
    @Override
    public final void onItemClicked(DialogFragment dialogFragment, int i) {
        ((DialogInterface.OnClickListener) this.listeners.get(i)).onClick(dialogFragment.getDialog(), i);
    }
}
