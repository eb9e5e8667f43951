/*
 * Replaces the user's magazines unconditionally, unlike MagazineLoadCallback, and notifies
 * observers with MAGAZINES_CHANGED.
 */
package flipboard.service;

import flipboard.model.Magazine;
import flipboard.util.Callback;

import java.util.List;

/**
 * Takes a refreshed magazine list as the user's magazines.
 */
final class MagazineRefreshCallback implements Callback<List<Magazine>> {
    final User user;

    MagazineRefreshCallback(User user) {
        this.user = user;
    }

    @Override
    public void onResult(List<Magazine> magazines) {
        user.setMagazines(magazines);
        user.notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
    }
}
