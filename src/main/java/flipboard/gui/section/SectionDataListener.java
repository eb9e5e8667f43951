/*
 * Callback for a metadata request. On success it stores the section's metadata and, for a
 * SectionTabletActivity, posts RefreshFeedTask; failures are ignored.
 */
package flipboard.gui.section;

import flipboard.activities.SectionTabletActivity;
import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;

final class SectionDataListener implements ResultCallback {
    final SectionFragment section;

    SectionDataListener(SectionFragment sectionFragment) {
        this.section = sectionFragment;
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        // The response object itself is not read; the section's own metadata is stored back.
        this.section.section.setMetadata(this.section.section.getMetadata());
        if (this.section.getActivity() instanceof SectionTabletActivity) {
            this.section.appState.postOnMainThread(new RefreshFeedTask(this));
        }
    }

    @Override
    public final void onFailure(String error) {
    }
}
