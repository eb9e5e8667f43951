/*
 * Long-pressing any item in the section list flips that list's edit mode on or off.
 */
package flipboard.gui.personal;

import android.view.View;
import android.widget.AdapterView;

final class EditModeLongClickListener implements AdapterView.OnItemLongClickListener {
	final SectionListFragment fragment;

	EditModeLongClickListener(SectionListFragment sectionListFragment) {
		this.fragment = sectionListFragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.sectionList.setEditMode(!fragment.sectionList.isEditMode());
		// Returning true consumes the long press, so no item click fires after it.
		return true;
	}
}
