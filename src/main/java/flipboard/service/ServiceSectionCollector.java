/*
 * A Callback that is handed sections one at a time. Each section goes into exactly one of the two
 * caller-owned lists.
 */
package flipboard.service;

import flipboard.util.Callback;

import java.util.List;

/**
 * Sorts the sections it is given into the user's pending sections and the user's own sections.
 */
final class ServiceSectionCollector implements Callback<Section2> {
    final User user;
    final List<Section2> pending;
    final List<Section2> userSections;

    ServiceSectionCollector(User user, List<Section2> pending, List<Section2> userSections) {
        this.user = user;
        this.pending = pending;
        this.userSections = userSections;
    }

    @Override
    public void onResult(Section2 section) {
        // The test uses the user's live pendingSections at the moment each result arrives. Any
        // section not pending, including one never seen before, counts as the user's own.
        if (user.pendingSections.contains(section)) {
            pending.add(section);
        } else {
            userSections.add(section);
        }
    }
}
