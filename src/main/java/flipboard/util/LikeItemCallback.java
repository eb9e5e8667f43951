/*
 * Reports the outcome of a like or unlike action. Success does nothing. Failure logs the error and
 * shows a message worded for the service's like action type. onActionComplete passes the stored
 * activity to the base class in place of the one it receives.
 */
package flipboard.util;

import android.content.Context;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.json.JsonObject;
import flipboard.model.FeedInfo;
import flipboard.service.ActionTask;

final class LikeItemCallback extends ActionTask {
    final FlipboardActivity activity;
    final FeedInfo service;
    final boolean liked;

    LikeItemCallback(boolean liked, FlipboardActivity activity, FeedInfo service) {
        this.liked = liked;
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void onSuccess(JsonObject result) {
    }

    @Override
    public final void onFailure(final String errorMessage) {
        // The "%s" gives "like" or "unlike" in the log.
        LinkifyUtil.log.warning("failed to %slike item: %s", this.liked ? "" : "un", errorMessage);
        String message;
        Context context = this.activity;
        FeedInfo feedInfo = this.service;
        boolean like = this.liked;
        // A null type and an unknown type both fall back to like/unlike wording; for example
        // "star" with liked false gives unstar_failed.
        if (feedInfo.likeActionType == null) {
            message = context.getString(like ? R.string.like_failed : R.string.unlike_failed);
        } else if (feedInfo.likeActionType.equals("favorite")) {
            message = context.getString(like ? R.string.favorite_failed : R.string.unfavorite_failed);
        } else if (feedInfo.likeActionType.equals("star")) {
            message = context.getString(like ? R.string.star_failed : R.string.unstar_failed);
        } else if (feedInfo.likeActionType.equals("plusOne")) {
            message = context.getString(like ? R.string.plus_one_failed : R.string.undo_plus_one_failed);
        } else {
            message = context.getString(like ? R.string.like_failed : R.string.unlike_failed);
        }
        Dialogs.showMessage(this.activity, message);
    }

    @Override
    public final void onActionComplete(FlipboardActivity flipboardActivity, String action, String itemId) {
        // The argument is ignored, so the base class always gets the activity given at
        // construction.
        super.onActionComplete(this.activity, action, itemId);
    }
}
