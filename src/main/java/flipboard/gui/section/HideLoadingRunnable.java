/*
 * Runs on the main thread, posted by EmptySectionView.hideLoading, and turns the no-content view's
 * loading state off.
 */
package flipboard.gui.section;

final class HideLoadingRunnable implements Runnable {

    final EmptySectionView view;

    HideLoadingRunnable(EmptySectionView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.noContentView.updateState(false);
    }

}
