package flipboard.gui.section;

import flipboard.model.SectionCover;
import flipboard.service.Logging;
import flipboard.service.ServiceEvent;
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
        // arg1 must be a ServiceEvent. Only AD_RECEIVED acts; every other event is ignored.
        ServiceEvent event = (ServiceEvent) arg1;
        switch (event) {
        case AD_RECEIVED:
            SectionCover cover = (SectionCover) arg2;
            Log log = Logging.advertising;
            Object[] logArgs = {cover.title};
            // The ad page is inserted through postUi, not on the thread that delivered the event.
            sectionFragment.appState.postOnMainThread(new AdRefreshRunnable(this));
            break;
        default:
            break;
        }
    }
}
