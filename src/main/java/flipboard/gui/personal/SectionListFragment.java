/*
 * Shows the user's sections in an editable list and wires the pieces around it. Item clicks open a
 * section, long presses toggle edit mode, drags reorder sections, and the remove button asks
 * before deleting. It observes the user and, on SECTIONS_CHANGED, posts a refresh to the main
 * thread. The adapter is nulled in onDestroyView and the observer removed in onDestroy, so a
 * refresh arriving between the two is skipped.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import flipboard.activities.BackPressedListener;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.model.UsageSource;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

public final class SectionListFragment extends Fragment implements AdapterView.OnItemClickListener, Observer {
	/**
	 * One shared listener serves every row's remove button; each button's tag names its section.
	 */
	View.OnClickListener removeClickListener = new RemoveSectionClickListener(this);
	SectionListAdapter sectionAdapter;
	EditableListView sectionList;
	BackPressedListener backPressedListener = new SectionBackPressedListener(this);

	public SectionListFragment() {
		// The observer is added only for a logged-in user at construction time; onDestroy removes
		// it either way.
		User user = FlipboardManager.instance.getUser();
		if (user != null && user.isLoggedIn()) {
			user.addObserver(this);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		sectionList = (EditableListView) View.inflate(layoutInflater.getContext(), R.layout.toc_list, null);

		sectionAdapter = new SectionListAdapter(this);
		sectionList.setAdapter(sectionAdapter);
		sectionList.setOnItemClickListener(this);
		sectionList.setOnItemLongClickListener(new EditModeLongClickListener(this));

		sectionList.setReorderListener(new SectionReorderListener(this));
		sectionList.dragThreshold = 51;
		return sectionList;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		sectionAdapter = null;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		FlipboardManager.instance.getUser().removeObserver(this);
	}

	@Override
	public final void onEvent(Object sender, Object event, Object data) {
		FlipboardEvent e = (FlipboardEvent) event;
		if (e == FlipboardEvent.SECTIONS_CHANGED) {
			FlipboardManager.instance.postOnMainThread(new NotifySetChangedRunnable(this));
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps directly onto user.sections, and the host activity must be a
		// SectionTabletActivity.
		Section2 section = SectionListAdapter.getSectionAt(position);
		SectionTabletActivity activity = (SectionTabletActivity) getActivity();
		activity.openSection(section, UsageSource.user_section_list.toString());
	}

	final void registerBackPressedListener(FLDrawerLayout drawerLayout) {
		drawerLayout.registerOnBackPressedListener(backPressedListener);
	}
}
