/*
 * Background step of ResetScrubberTask: passes the reset index to the ad manager, whose presence
 * that task checked before posting.
 */
package flipboard.gui.section;

final class ScrollToSavedPositionTask implements Runnable {
    final ResetScrubberTask outer;
    final int position;

    ScrollToSavedPositionTask(ResetScrubberTask resetScrubberTask, int position) {
        this.outer = resetScrubberTask;
        this.position = position;
    }

    @Override
    public final void run() {
        this.outer.section.adManager.setCurrentPage(this.position);
    }
}
