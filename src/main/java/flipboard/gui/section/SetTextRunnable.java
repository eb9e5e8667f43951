package flipboard.gui.section;

/**
 * Sets the title.
 */
final class SetTextRunnable implements Runnable {
    final SectionUpdateListener2 listener;
    final String title;

    SetTextRunnable(SectionUpdateListener2 listener, String title) {
        this.listener = listener;
        this.title = title;
    }

    @Override
    public final void run() {
        // This runs as posted by SectionUpdateListener2 through postOnMainThread.
        listener.titleView.setText(title);
    }
}
