/*
 * A Runnable so the save can be posted to run later. It stores the section's current items,
 * whatever they are by then.
 */
package flipboard.service;

/**
 * Stores a section's items after User.trimSectionItems shortened them.
 */
final class TrimSectionRunnable implements Runnable {
    final User user;
    final Section2 section;

    TrimSectionRunnable(User user, Section2 section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public void run() {
        user.saveSection(section, true);
    }
}
