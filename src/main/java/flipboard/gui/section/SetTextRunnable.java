package flipboard.gui.section;

/**
 * Sets the title.
 */
final class SetTextRunnable implements Runnable {
    final SectionTitleListener listener;
    final String title;

    SetTextRunnable(SectionTitleListener listener, String title) {
        this.listener = listener;
        this.title = title;
    }

    @Override
    public final void run() {
        // This runs as posted by SectionTitleListener through postOnMainThread.
        listener.titleView.setText(title);
    }
}
