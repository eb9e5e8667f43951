package flipboard.util;

import android.content.Context;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.json.JsonObject;
import flipboard.model.FeedInfo;
import flipboard.service.ActionTask;

/**
 * Reports a failed like or unlike. liked is the action that was attempted; true means like.
 */
final class LikeItemCallback extends ActionTask {
    final FlipboardActivity activity;
    final FeedInfo entry;
    final boolean liked;

    LikeItemCallback(boolean liked, FlipboardActivity activity, FeedInfo feedInfo) {
        this.liked = liked;
        this.activity = activity;
        this.entry = feedInfo;
    }

    @Override
    public final void onSuccess(JsonObject result) {
        Log log = LinkifyUtil.log;
        Object[] objArr = new Object[]{this.liked ? "" : "un", result};
    }

    @Override
    public final void onFailure(final String errorMessage) {
        LinkifyUtil.log.warning("failed to %slike item: %s", this.liked ? "" : "un", errorMessage);
        String str;
        Context context = this.activity;
        FeedInfo feedInfo = this.entry;
        boolean z = this.liked;
        // likeActionType picks the wording. "favorite", "star" and "plusOne" have their own
        // strings; null or any other value falls back to like/unlike.
        if (feedInfo.likeActionType == null) {
            str = context.getString(z ? R.string.like_failed : R.string.unlike_failed);
        } else if (feedInfo.likeActionType.equals("favorite")) {
            str = context.getString(z ? R.string.favorite_failed : R.string.unfavorite_failed);
        } else if (feedInfo.likeActionType.equals("star")) {
            str = context.getString(z ? R.string.star_failed : R.string.unstar_failed);
        } else if (feedInfo.likeActionType.equals("plusOne")) {
            str = context.getString(z ? R.string.plus_one_failed : R.string.undo_plus_one_failed);
        } else {
            str = context.getString(z ? R.string.like_failed : R.string.unlike_failed);
        }
        Dialogs.showMessage(this.activity, str);
    }

    /**
     * Forwards the activity captured at construction, not the one passed in.
     */
    @Override
    public final void onActionComplete(FlipboardActivity flipboardActivity, String str, String str2) {
        super.onActionComplete(this.activity, str, str2);
    }
}
