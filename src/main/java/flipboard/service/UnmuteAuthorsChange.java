/*
 * The same user state edit as muting, run in reverse for the given section id.
 */
package flipboard.service;

import flipboard.model.UsageFeedItem;

import java.util.List;

/**
 * Takes authors off the user's muted authors (see MuteAuthorsChange).
 */
final class UnmuteAuthorsChange implements StateChange {
    final User user;
    final List<UsageFeedItem> authors;
    final String sectionId;

    UnmuteAuthorsChange(User user, List<UsageFeedItem> authors, String sectionId) {
        this.user = user;
        this.authors = authors;
        this.sectionId = sectionId;
    }

    @Override
    public boolean apply() {
        // The result of removeItems decides whether this change is pushed to the server.
        return StateChange.stateOf(user).removeItems(authors, sectionId);
    }
}
