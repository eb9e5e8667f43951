/*
 * Refreshes the fragment's grid adapter after an image fetch, run on the main thread.
 */
package flipboard.gui.personal;

final class NotifyImagesChangedRunnable implements Runnable {
    final ImageFetchCallback owner;

    NotifyImagesChangedRunnable(ImageFetchCallback fetchCallback) {
        this.owner = fetchCallback;
    }

    @Override
    public void run() {
        owner.fragment.adapter.notifyDataSetChanged();
    }
}
