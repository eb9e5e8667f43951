/*
 * Saves each drag in the section list as a move in the user's section order.
 */
package flipboard.gui.personal;

import flipboard.gui.ReorderListener;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

final class SectionReorderListener implements ReorderListener {
	final SectionListFragment fragment;

	SectionReorderListener(SectionListFragment sectionListFragment) {
		this.fragment = sectionListFragment;
	}

	@Override
	public final void onItemMoved(int fromPosition, int toPosition) {
		// Every move is forwarded to the user; picking and dropping need no action.
		User user = FlipboardManager.instance.getUser();
		// Positions are list positions, which SectionListAdapter uses as indices into
		// user.sections.
		user.moveSection(fromPosition, toPosition);
	}

	@Override
	public final void onItemPicked(Object o) {

	}

	@Override
	public final void onItemDropped(Object o) {

	}
}
