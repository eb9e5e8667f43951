package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.AdEvent;
import flipboard.service.Logging;
import flipboard.util.Log;
import flipboard.util.Observer;

/**
 * Listener that asks the fragment to insert an ad page when an ad has been received.
 */
final class AdReceivedListener implements Observer {
    final SectionFragment sectionFragment;

    AdReceivedListener(SectionFragment sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public final void onEvent(Object observable, Object arg1, Object arg2) {
        // arg1 must be an AdEvent. Only AD_RECEIVED acts; every other event is ignored.
        AdEvent event = (AdEvent) arg1;
        switch (event) {
        case AD_RECEIVED:
            Ad cover = (Ad) arg2;
            Log log = Logging.advertising;
            Object[] logArgs = {cover.title};
            // The ad page is inserted through postOnMainThread, not on the thread that delivered the event.
            sectionFragment.appState.postOnMainThread(new AdRefreshRunnable(this));
            break;
        default:
            break;
        }
    }
}
