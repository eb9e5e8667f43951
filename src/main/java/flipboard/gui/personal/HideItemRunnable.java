/*
 * Runs as the end action of a row's fade-out when edit mode ends, hiding the removal controls and
 * resetting the title's slide so a later bind starts from zero.
 */
package flipboard.gui.personal;

import android.view.View;

final class HideItemRunnable implements Runnable {
	final SectionListAdapter adapter;
	final SectionItemHolder holder;

	HideItemRunnable(SectionListAdapter sectionListAdapter, SectionItemHolder itemHolder) {
		this.adapter = sectionListAdapter;
		this.holder = itemHolder;
	}

	@Override
	public final void run() {
		holder.panel.setVisibility(View.GONE);
		holder.removeButton.setVisibility(View.GONE);
		holder.title.setTranslationX(0.0f);
	}
}
