/*
 * A StateChange that mutes authors in the state StateChange.stateOf gives for the user.
 */
package flipboard.service;

import flipboard.model.UsageFeedItem;

import java.util.List;

/**
 * Adds authors to the user's muted authors, for one section or, with a null id, everywhere.
 */
final class MuteAuthorsChange implements StateChange {
    final User user;
    final List<UsageFeedItem> authors;
    final String sectionId;

    MuteAuthorsChange(User user, List<UsageFeedItem> authors, String sectionId) {
        this.user = user;
        this.authors = authors;
        this.sectionId = sectionId;
    }

    @Override
    public boolean apply() {
        // The edit result is whatever addItems returns for the authors and sectionId.
        return StateChange.stateOf(user).addItems(authors, sectionId);
    }
}
