/*
 * Refreshes the grid adapter after selectSection stores a changed URL, run on the main thread.
 */
package flipboard.gui.personal;

final class NotifySectionChangedRunnable implements Runnable {
    final SectionGridFragment fragment;

    NotifySectionChangedRunnable(SectionGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.adapter.notifyDataSetChanged();
    }
}
