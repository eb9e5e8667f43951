/*
 * Listens to each section's BuildState events. It stores a section only when all of these hold:
 * its build ended, the section is dirty, and it is still in the user's list.
 */
package flipboard.service;

import flipboard.util.Observer;

/**
 * The user's observer of its sections: when a build of one of them ends with items not stored
 * yet, they are stored.
 */
final class SectionObserver implements Observer<Section2, BuildState, Object> {
    final User user;

    SectionObserver(User user) {
        this.user = user;
    }

    @Override
    public void onEvent(Section2 section, BuildState event, Object data) {
        // TocBuildTask sends IN_PROGRESS with FALSE when a build ends. equals is false for null or
        // non-Boolean data, so the start signal (TRUE) is ignored.
        if (event == BuildState.IN_PROGRESS && Boolean.FALSE.equals(data) && section.dirty && user.sections.contains(section)) {
            user.saveSection(section, true);
        }
    }
}
