/*
 * Runs on the main thread, posted by EmptySectionView.showLoading, and turns the no-content view's
 * loading state on.
 */
package flipboard.gui.section;

final class ShowLoadingRunnable implements Runnable {

    final EmptySectionView view;

    ShowLoadingRunnable(EmptySectionView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.noContentView.updateState(true);
    }

}
