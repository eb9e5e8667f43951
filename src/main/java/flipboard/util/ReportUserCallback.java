/*
 * Handles the server reply to a report-user flag request: success is ignored, and failure only
 * logs the item id, reached through the confirm listener and the prompt.
 */
package flipboard.util;

import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

final class ReportUserCallback implements ResultCallback {
    final ReportUserConfirmListener parent;

    ReportUserCallback(ReportUserConfirmListener reportUserConfirmListener) {
        this.parent = reportUserConfirmListener;
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
    }

    @Override
    public final void onFailure(String errorMessage) {
        Log.main.warning("failed to flag %s ", this.parent.parent.article.id);
    }
}
