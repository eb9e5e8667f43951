/*
 * Inserts a section into User.sections as a StateChange, and always reports it as an edit.
 */
package flipboard.service;

/**
 * Puts a section into the user's list at the given index, or at the end for a negative one.
 */
final class InsertSectionChange implements StateChange {
    final User user;
    final Section2 section;
    final int position;

    InsertSectionChange(User user, Section2 section, int position) {
        this.user = user;
        this.section = section;
        this.position = position;
    }

    @Override
    public boolean apply() {
        if (position < 0) {
            user.sections.add(section);
        } else {
            // List.add shifts later sections right, and an index past the list size throws
            // IndexOutOfBoundsException.
            user.sections.add(position, section);
        }
        return true;
    }
}
