/*
 * Deletes the chosen section from the current user when the removal dialog's positive button is
 * pressed. Other buttons get ConfirmDialogListener's own handling.
 */
package flipboard.gui.personal;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;

final class RemoveSectionConfirmListener extends ConfirmDialogListener {
	final RemoveSectionClickListener clickListener;
	final Section2 section;

	RemoveSectionConfirmListener(RemoveSectionClickListener removeSectionClickListener, Section2 section) {
		this.clickListener = removeSectionClickListener;
		this.section = section;
	}

	@Override
	public final void onPositiveClicked(DialogFragment dialogFragment) {
		User user = FlipboardManager.instance.getUser();
		// The section is the one captured when the dialog was opened, not read again from the row.
		user.deleteSection(section);
	}
}
