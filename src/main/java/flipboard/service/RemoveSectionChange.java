/*
 * A StateChange that takes one section out of user.sections and, when asked, detaches the user's
 * sectionListener from it.
 */
package flipboard.service;

/**
 * Takes a section out of the user's list. With removeFromView the user stops observing it. The
 * index the caller found and the tag of the screen the removal came from are not needed here.
 */
final class RemoveSectionChange implements StateChange {
    final User user;
    final Section2 section;
    final boolean removeFromView;

    RemoveSectionChange(User user, int index, Section2 section, boolean removeFromView, String fromTag) {
        this.user = user;
        this.section = section;
        this.removeFromView = removeFromView;
    }

    @Override
    public boolean apply() {
        user.sections.remove(section);
        if (removeFromView) {
            section.removeObserver(user.sectionListener);
        }
        // Always reports true, even when the section was not in the list.
        return true;
    }
}
