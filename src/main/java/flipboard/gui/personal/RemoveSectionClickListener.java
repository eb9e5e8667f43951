/*
 * Asks the user to confirm removing the section attached to the clicked remove button, and hands
 * the answer to a confirm listener that does the deletion.
 */
package flipboard.gui.personal;

import android.view.View;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.service.Section2;
import flipboard.util.StringUtil;

final class RemoveSectionClickListener implements View.OnClickListener {
	final SectionListFragment fragment;

	RemoveSectionClickListener(SectionListFragment sectionListFragment) {
		this.fragment = sectionListFragment;
	}

	@Override
	public final void onClick(View v) {
		// SectionListAdapter sets this tag to the row's Section2 on each bind while in edit mode.
		final Section2 section = (Section2) v.getTag();
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(fragment.getString(R.string.remove_magazine));
		dialog.setMessage(StringUtil.format(fragment.getString(R.string.remove_magazine_confirmation), section.getTitle()));
		dialog.setPositiveButton(R.string.remove_magazine);
		dialog.setNegativeButton(R.string.cancel);
		dialog.setListener(new RemoveSectionConfirmListener(this, section));
		dialog.show(fragment.getChildFragmentManager(), "remove_section");
	}
}
