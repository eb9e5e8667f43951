/*
 * Lets the back key leave the section list's edit mode.
 */
package flipboard.gui.personal;

import flipboard.activities.BackPressedListener;

final class SectionBackPressedListener implements BackPressedListener {
		final SectionListFragment fragment;

		SectionBackPressedListener(SectionListFragment sectionListFragment) {
			fragment = sectionListFragment;
		}

		@Override
		public final boolean onBackPressed() {
			boolean intercept;
			// Returning true consumes the key in FLDrawerLayout; false lets later listeners and
			// the default handling see it.
			if (fragment.sectionList.isEditMode()) {
				intercept = true;
				fragment.sectionList.setEditMode(false);
			} else {
				intercept = false;
			}
			return intercept;
		}
	}
