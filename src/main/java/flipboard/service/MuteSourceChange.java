/*
 * A StateChange that adds one domain id to the user's state; addId's result says whether it was an
 * edit.
 */
package flipboard.service;

/**
 * Mutes a source domain.
 */
final class MuteSourceChange implements StateChange {
    final User user;
    final String domain;

    MuteSourceChange(User user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public boolean apply() {
        return StateChange.stateOf(user).addId(domain);
    }
}
