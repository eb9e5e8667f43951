/*
 * A callback that ignores its result and posts a RefreshRunnable to the main thread through the
 * pager's appState.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

final class SectionRefreshCallback implements Callback<Object> {

    final SectionFragment pager;

    SectionRefreshCallback(SectionFragment pager) {
        this.pager = pager;
    }

    @Override
    public final void onResult(Object result) {
        pager.appState.postOnMainThread(new RefreshRunnable(this));
    }

}
