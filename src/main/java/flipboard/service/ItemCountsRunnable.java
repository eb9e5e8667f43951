/*
 * Reorders the user's sections in a copy and hands the reordered list to User.removeSections.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the section at index from to index to in the user's list (see User.updateItemCounts).
 */
final class ItemCountsRunnable implements Runnable {
    final User user;
    final int from;
    final int to;

    ItemCountsRunnable(User user, int from, int to) {
        this.user = user;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        List<Section2> sections = new ArrayList<>(user.sections);
        // remove shortens the list before add inserts at to. For example, [A, B, C] with from 0
        // and to 2 becomes [B, C] and then [B, C, A].
        sections.add(to, sections.remove(from));
        user.removeSections(sections, true);
    }
}
