/*
 * Refreshes the section list from the main thread, skipping the call once onDestroyView has
 * cleared the fragment's adapter.
 */
package flipboard.gui.personal;

final class NotifySetChangedRunnable implements Runnable {
	final SectionListFragment fragment;

	NotifySetChangedRunnable(SectionListFragment sectionListFragment) {
		this.fragment = sectionListFragment;
	}

	@Override
	public final void run() {
		if (fragment.sectionAdapter != null) {
			fragment.sectionAdapter.notifyDataSetChanged();
		}
	}
}
