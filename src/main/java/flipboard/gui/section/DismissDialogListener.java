/*
 * Confirm-dialog listener whose negative button only dismisses the dialog. The section reference
 * it holds is not read here.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;

final class DismissDialogListener extends ConfirmDialogListener {
    final SectionFragment section;

    DismissDialogListener(SectionFragment sectionFragment) {
        this.section = sectionFragment;
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }
}
