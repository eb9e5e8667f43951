package flipboard.util;

import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

/**
 * Result of the "reportUser" flag request. Success is only traced; failure is logged with the
 * article id.
 */
final class ReportUserCallback implements ResultCallback {
    final ReportUserConfirmListener parent;

    ReportUserCallback(ReportUserConfirmListener reportUserConfirmListener) {
        this.parent = reportUserConfirmListener;
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        Log log = Log.main;
        Object[] objArr = new Object[]{this.parent.parent.article.id};
    }

    @Override
    public final void onFailure(String str) {
        Log.main.warning("failed to flag %s ", this.parent.parent.article.id);
    }
}
