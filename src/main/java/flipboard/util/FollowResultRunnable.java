/*
 * Shows, on the main thread, why a follow request failed. Its title and message depend on the
 * service's follow action type, on whether the server said the user already follows, and on
 * current connectivity.
 */
package flipboard.util;

import android.content.Context;

import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.io.NetworkManager;
import flipboard.model.FeedInfo;

final class FollowResultRunnable implements Runnable {
    final boolean alreadyFollowed;
    final FollowUserCallback callback;

    FollowResultRunnable(FollowUserCallback followUserCallback, boolean alreadyFollowed) {
        this.callback = followUserCallback;
        this.alreadyFollowed = alreadyFollowed;
    }

    @Override
    public final void run() {
        // Nothing is shown once the activity is no longer active, for example after it has closed
        // while the request ran.
        if (this.callback.parent.activity.isActive()) {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            Context context = this.callback.parent.activity;
            FeedInfo feedInfo = this.callback.parent.service;
            boolean followed = this.alreadyFollowed;
            // Any followActionType other than "subscribe", null included, takes the follow
            // wording; "subscribe" ignores alreadyFollowed and always gets the subscribe-failed
            // title.
            String string = (feedInfo.followActionType == null || !feedInfo.followActionType.equals("subscribe")) ? followed ? context.getResources().getString(R.string.already_following_title) : context.getResources().getString(R.string.follow_failed_title) : context.getResources().getString(R.string.subscribe_failed_title);
            confirmDialog.setTitle(string);
            boolean isOnline = NetworkManager.instance.isOnline();
            // Example: type null, alreadyFollowed false and offline gives
            // follow_failed_offline_message, while alreadyFollowed true gives
            // already_following_message whatever the connectivity.
            string = (feedInfo.followActionType == null || !feedInfo.followActionType.equals("subscribe")) ? followed ? context.getResources().getString(R.string.already_following_message) : isOnline ? context.getResources().getString(R.string.follow_failed_message) : context.getResources().getString(R.string.follow_failed_offline_message) : isOnline ? context.getResources().getString(R.string.subscribe_failed_message) : context.getResources().getString(R.string.subscribe_failed_offline_message);
            confirmDialog.setMessage(string);
            confirmDialog.setPositiveButton(R.string.ok_button);
            confirmDialog.show(this.callback.parent.activity.getSupportFragmentManager(), "error");
        }
    }
}
