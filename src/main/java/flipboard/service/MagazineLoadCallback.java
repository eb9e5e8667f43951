/*
 * Delivers the first magazine list fetched for the user, and notifies observers with
 * MAGAZINES_CHANGED when it is taken.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.util.Callback;

import java.util.List;

/**
 * Takes the first magazine list fetched for the user, unless the user has one by then.
 */
final class MagazineLoadCallback implements Callback<List<Magazine>> {
    final User user;

    MagazineLoadCallback(User user) {
        this.user = user;
    }

    @Override
    public void onResult(List<Magazine> magazines) {
        // A list already set, for example by MagazineRefreshCallback, is not overwritten by a
        // fetch that arrives later.
        if (user.magazines == null) {
            user.setMagazines(magazines);
            user.notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
        }
    }
}
