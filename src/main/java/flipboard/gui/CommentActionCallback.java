/*
 * Result callback for a comment action on one CommentaryList row; success and failure are each
 * handed to the main thread through FlipboardManager, as runnables built from this callback so
 * they can reach its list and comment.
 */
package flipboard.gui;

import flipboard.json.JsonObject;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;

final class CommentActionCallback implements ResultCallback {
    final CommentaryList list;
    final CommentaryComment comment;

    CommentActionCallback(CommentaryList list, CommentaryComment comment) {
        this.list = list;
        this.comment = comment;
    }

    @Override
    public final void onSuccess(JsonObject result) {
        FlipboardManager.instance.postOnMainThread(new RemoveCommentRowRunnable(this));
    }

    @Override
    public final void onFailure(String errorMessage) {
        FlipboardManager.instance.postOnMainThread(new RemoveCommentFailedRunnable(this));
    }
}
