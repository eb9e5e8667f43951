/*
 * Observes the section's build events and sends each one to the fragment, mostly by posting a task
 * to the main thread. END_UPDATE stops the tablet scrubber's loading state. It then adds pages for
 * a loaded section, or hides loading and dismisses fetch progress for one that is not loaded.
 * Cover items, sidebar data and invites each get their own task.
 */
package flipboard.gui.section;

import flipboard.activities.DrawerCallback;
import flipboard.activities.SectionTabletActivity;
import flipboard.json.JsonObject;
import flipboard.service.BuildState;
import flipboard.util.Observer;

final class SectionUpdateListener implements Observer {
    final SectionFragment section;

    SectionUpdateListener(SectionFragment sectionFragment) {
        this.section = sectionFragment;
    }

    @Override
    public final void onEvent(Object sender, Object state, Object data) {
        // state must be a BuildState. data is a JsonObject with "refresh" for END_UPDATE, and the
        // invite for ACCEPT_INVITE.
        BuildState buildState = (BuildState) state;
        if (buildState == BuildState.END_UPDATE) {
            if (this.section.isTablet) {
                this.section.appState.postOnMainThread(new StopScrubberLoadingTask(this));
            }
            if (this.section.section.isLoaded()) {
                // On a refresh, the tablet drawer also selects this section. The cast assumes the
                // activity is a SectionTabletActivity.
                boolean refresh = ((JsonObject) data).getBoolean("refresh");
                if (refresh) {
                    DrawerCallback drawerCallback;
                    SectionTabletActivity sectionTabletActivity = (SectionTabletActivity) this.section.getActivity();
                    if (sectionTabletActivity != null) {
                        drawerCallback = sectionTabletActivity.getDrawerCallback();
                        if (drawerCallback != null) {
                            drawerCallback.selectSection(this.section.section.getRemoteId());
                        }
                    }
                }
                // Called directly, not posted, so it runs on the thread that delivered the event.
                SectionFragment.addPages(this.section, refresh);
            } else {
                if (this.section.loadingPage != null) {
                    this.section.loadingPage.hideLoading();
                }
                // With no items brought, a prepending section's next batch no longer counts as the
                // first load.
                if (this.section.section.isPrepending()) {
                    SectionFragment.clearSkipNextAdd(this.section);
                }
                this.section.appState.postOnMainThread(new RefreshSectionTask(this));
            }
        } else if (buildState == BuildState.NEW_COVER_ITEM) {
            this.section.appState.postOnMainThread(new MergeCoverItemsTask(this));
        } else if (buildState == BuildState.NEW_SIDEBAR_DATA) {
            this.section.appState.postOnMainThread(new RebuildPageBoxTask(this));
            // Logged right away, before the posted rebuild has run.
            this.section.logProfileEvent();
        } else if (buildState == BuildState.ACCEPT_INVITE) {
            this.section.appState.postOnMainThread(new AcceptInviteTask(this, data));
        }
    }
}
