package flipboard.gui.section;

import flipboard.app.R;
import flipboard.json.JsonObject;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.util.Log;

/**
 * ResultCallback that shows the follow menu item when the section has followers.
 */
final class SectionUpdateCallback implements ResultCallback {
    final SectionLayout sectionLayout;
    final Section2 section;

    SectionUpdateCallback(SectionLayout sectionLayout, Section2 section) {
        this.sectionLayout = sectionLayout;
        this.section = section;
    }

    @Override
    public final void onSuccess(JsonObject responseObject) {
        // Null or empty followers hide the follow item; any follower shows it.
        boolean isFollowing = section.followers != null && !section.followers.isEmpty();
        // findItem returns null when the menu has no such item, so the menu must contain
        // menu_follow.
        sectionLayout.menu.findItem(R.id.menu_follow).setVisible(isFollowing);
    }

    @Override
    public final void onFailure(String errorMessage) {
        Log log = Log.main;
        Object[] logArgs = {errorMessage};
        log.warning("section update failed: %s", logArgs);
    }
}
