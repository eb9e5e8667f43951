/*
 * Callback for a request made while a progress dialog is showing. Each outcome's posted task
 * dismisses that dialog on the main thread.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLProgressDialog;
import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

/**
 * Both outcomes post their UI work to the main thread. invite chooses share-link over
 * open-section on success.
 */
final class RequestCallback implements ResultCallback {
    final SectionFragment section;
    final FLProgressDialog dialog;
    final boolean invite;

    RequestCallback(SectionFragment sectionFragment, FLProgressDialog dialog, boolean invite) {
        this.section = sectionFragment;
        this.dialog = dialog;
        this.invite = invite;
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        // The result string and meta object are read on the callback's thread and passed on. A
        // null meta is handled by RequestSuccessTask.
        String result = jsonObject.getString("result");
        JsonObject meta = jsonObject.getObject("meta");
        this.section.appState.postOnMainThread(new RequestSuccessTask(this, meta, result));
    }

    @Override
    public final void onFailure(String error) {
        // The error text is not used; the user sees a fixed failure message.
        this.section.appState.postOnMainThread(new RequestErrorTask(this));
    }
}
