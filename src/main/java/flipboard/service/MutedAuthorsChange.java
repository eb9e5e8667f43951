/*
 * A StateChange that adds several ids to the user's state, reporting an edit when any addId
 * returns true.
 */
package flipboard.service;

import flipboard.model.UsageSectionState;

import java.util.List;

/**
 * Mutes each of the given ids; an edit when at least one was not muted yet.
 */
final class MutedAuthorsChange implements StateChange {
    final User user;
    final List<String> mutedAuthors;

    MutedAuthorsChange(User user, List<String> mutedAuthors) {
        this.user = user;
        this.mutedAuthors = mutedAuthors;
    }

    @Override
    public boolean apply() {
        UsageSectionState state = StateChange.stateOf(user);
        boolean added = false;
        for (String id : mutedAuthors) {
            // |= evaluates every addId call without short-circuiting, so each id gets added. For
            // example, with "a" already muted, ["a", "b"] gives false then true, so the result is
            // true. An empty list gives false.
            added |= state.addId(id);
        }
        return added;
    }
}
