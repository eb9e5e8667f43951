/*
 * Runs after a section list change. For each section in removed, it unhooks the user's
 * sectionListener, unless user.sections holds that section again by the time this runs.
 */
package flipboard.service;

import java.util.List;

/**
 * Stops the user observing sections taken off the list, unless they came back meanwhile.
 */
final class SectionCleanupRunnable implements Runnable {
    final User user;
    final List<Section2> removed;

    SectionCleanupRunnable(User user, List<Section2> removed) {
        this.user = user;
        this.removed = removed;
    }

    @Override
    public void run() {
        for (Section2 section : removed) {
            if (!user.sections.contains(section)) {
                section.removeObserver(user.sectionListener);
            }
        }
    }
}
