/*
 * Supplies the personal pager's pages: a section page at position 0 and, only when the user has
 * magazines at construction time, a magazines page at position 1. The page count is fixed when the
 * adapter is built, so magazines gained later add no page until a new adapter is made.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import flipboard.activities.SettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public final class PersonalPagerAdapter extends FragmentPagerAdapter {
	private final int count;
	private FLDrawerLayout drawerLayout;

	public PersonalPagerAdapter(FragmentManager fm) {
		super(fm);

		if (FlipboardManager.instance.getUser().getAllMagazines().isEmpty()) {
			count = 1;
		} else {
			count = 2;
		}
	}

	// page count
	@Override
	public final int getCount() {
		return count;
	}

	// page title
	@Override
	public final CharSequence getPageTitle(int position) {
		Resources resources = FlipboardApplication.instance.getResources();
		String title;
		// Any position other than 0 gets the magazines title.
		switch (position) {
			case 0:
				title = resources.getString(R.string.your_sections);
				break;
			default:
				title = resources.getString(R.string.your_magazines);
				break;
		}
		return title;
	}

	// fragment for the page
	@Override
	public final Fragment getItem(int position) {
		Fragment fragment = null;
		if (position == 0) {
			if (!FlipboardManager.instance.prefs.getBoolean("settings_use_grid_for_following", SettingsActivity.defaultUseGridForFollowing)) {
				fragment = new SectionGridFragment();
			} else {
				SectionListFragment sectionListFragment = new SectionListFragment();
				// A list fragment hooks its back handler into the drawer, so setDrawerLayout has
				// to be called before this page is first created.
				sectionListFragment.registerBackPressedListener(drawerLayout);
				fragment = sectionListFragment;
			}
		} else if (position == 1) {
			return new PersonalSectionsFragment();
		}

		return fragment;
	}

	public final void setDrawerLayout(FLDrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

}
