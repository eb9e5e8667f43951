/*
 * Receives the result of the follow-author request started by FollowUserConfirmListener. A failure
 * is logged and handed to FollowResultRunnable on the main thread, flagged when the server message
 * reads "already followed".
 */
package flipboard.util;

import flipboard.json.JsonObject;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;

final class FollowUserCallback implements ResultCallback {
    final FollowUserConfirmListener parent;

    FollowUserCallback(FollowUserConfirmListener followUserConfirmListener) {
        this.parent = followUserConfirmListener;
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        // The user follows someone more: the user's observers (e.g. the section pages) hear of it.
        FlipboardManager.instance.getUser().notifyObservers(FlipboardEvent.FOLLOWING_CHANGED, this.parent.article);
    }

    @Override
    public final void onFailure(String errorMessage) {
        LinkifyUtil.log.warning("failed to follow %s on %s: %s", this.parent.article.authorUsername, this.parent.article.service, errorMessage);
        // The match trims and ignores case, so " Already Followed " counts; a null message counts
        // as a plain failure.
        boolean alreadyFollowed = errorMessage == null ? false : errorMessage.trim().equalsIgnoreCase("already followed");
        FlipboardManager.instance.postOnMainThread(new FollowResultRunnable(this, alreadyFollowed));
    }
}
