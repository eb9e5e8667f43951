/*
 * Builds the drawer's profile header: the user's avatar and name, plus an action bar with a
 * navigate item and a notification item carrying a badge. onCreateView wires the views, subscribes
 * an observer to the user and calls updateUser once to fill them. Later user or unread-count
 * events re-run updateUser on the main thread. onDestroyView unsubscribes, so each created view
 * pairs one add with one remove.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.actionbar.ActionBarBuilder;
import flipboard.gui.actionbar.ActionBarItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.User;
import flipboard.util.Observer;

public class LeftDrawerPersonalFragment extends BaseFragment {
	private FLImageView avatarView;
	private FLStaticTextView titleView;
	private Observer<User, FlipboardEvent, Object> observer;
	private ActionBarItem badgeItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_spine_profile, null);
		// Claims every touch that reaches the root view, so taps on empty parts of the header are
		// not passed on to views behind it.
		v.setOnTouchListener(new ConsumeTouchListener());
		FlipboardManager.instance.getUser().loadMagazines();

		avatarView = (FLImageView) v.findViewById(R.id.spine_avatar);
		titleView = (FLStaticTextView) v.findViewById(R.id.spine_name);
		// The observer is created per view and kept in a field so onDestroyView can remove the
		// same instance.
		observer = new ServiceUpdateListener();
		FlipboardManager.instance.getUser().addObserver(observer);

		final FLActionBar actionBar = (FLActionBar) v.findViewById(R.id.action_bar);

		FlipboardActivity activity = (FlipboardActivity)getActivity();

		ActionBarBuilder menu = new ActionBarBuilder(activity);
		String menuText = FlipboardApplication.instance.getResources().getString(R.string.navigate);
		ActionBarItem item = menu.add(
				Menu.NONE,
				R.id.menu_settings,
				Menu.NONE,
				menuText);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_action_button_more_actions);

		// The badge item gets an empty title; updateUser later decides whether it is visible and
		// what count its badge shows.
		badgeItem = menu.add(Menu.NONE, R.id.menu_notifications, Menu.NONE, "");
		badgeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		badgeItem.setIcon(R.drawable.ic_action_button_notifications);
		badgeItem.setBadgeColor(R.color.gray_dark);
		badgeItem.setBadgeVisible(true);
		actionBar.setMenu(menu);

		// Avatar and name share one listener, so tapping either does the same thing.
		View.OnClickListener clickListener = new flipboard.gui.personal.ProfileClickListener(this);
		avatarView.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);

		// Fills the header right away from the current user instead of waiting for the first
		// update event.
		updateUser(FlipboardManager.instance.getUser());
		return v;
	}

	/**
	 * Must run on the main thread after onCreateView, since it writes the views and the badge
	 * item. When hasNoFlipboardAccount is true the notification item is hidden. Otherwise the
	 * "flipboard" account supplies the title and the avatar, with a default image when its URL is
	 * null. With an unread count of 3 the badge shows "3" and the icon switches to the "new"
	 * drawable; with 0 the badge view is gone and the plain icon returns.
	 */
	void updateUser(User user) {
		if (!user.hasNoFlipboardAccount()) {
			Account account = user.getAccountByService("flipboard");
			if (account.getImageUrl() == null) {
				avatarView.setImageResource(R.drawable.profile_avatar_default);
			} else {
				avatarView.setImage(account.getImageUrl());
			}
			titleView.setText(account.getTitle());
			badgeItem.setVisible(true);
			boolean hasNewNotifications = user.unreadNotificationCount > 0;
			badgeItem.setBadgeVisible(hasNewNotifications);
			if (hasNewNotifications) {
				badgeItem.getBadgeView().setVisibility(View.VISIBLE);
				badgeItem.getBadgeView().setText(String.valueOf(user.unreadNotificationCount));
				badgeItem.getIconView().setImageResource(R.drawable.ic_action_button_notifications_new);
			} else {
				badgeItem.getIconView().setImageResource(R.drawable.ic_action_button_notifications);
				badgeItem.getBadgeView().setVisibility(View.GONE);
			}
		} else {
			badgeItem.setVisible(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and reset make a repeated call harmless once the observer is already
		// gone.
		if (observer != null) {
			FlipboardManager.instance.getUser().removeObserver(observer);
			observer = null;
		}
	}

	private class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Requires the host to be a SectionTabletActivity; a detached fragment's null activity is
			// ignored.
			SectionTabletActivity activity = (SectionTabletActivity) getActivity();
			if (activity != null) {
				FLDrawerLayout drawerLayout = (FLDrawerLayout) activity.findViewById(R.id.drawer_layout);
				activity.doUserRegister(drawerLayout);
			}
		}
	}

	private class ConsumeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	private class ServiceUpdateListener implements Observer<User, FlipboardEvent, Object> {
		@Override
		public void onEvent(final User user, final FlipboardEvent event, final Object item) {
			// The user's accounts or unread count changed; the update is posted to the main thread
			// because it changes views.
			if (event == FlipboardEvent.USER_UPDATED || event == FlipboardEvent.UNREAD_NOTIFICATIONS_UPDATED) {
				FlipboardManager.instance.postOnMainThread(new Runnable() {
					@Override
					public void run() {
						updateUser(user);
					}
				});
			}
		}
	}
}
