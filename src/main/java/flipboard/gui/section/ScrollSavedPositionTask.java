/*
 * Background step of ScrubToPositionTask: passes the scrubbed index to the ad manager, whose
 * presence that task checked before posting.
 */
package flipboard.gui.section;

final class ScrollSavedPositionTask implements Runnable {
    final ScrubToPositionTask outer;
    final int position;

    ScrollSavedPositionTask(ScrubToPositionTask scrubToPositionTask, int position) {
        this.outer = scrubToPositionTask;
        this.position = position;
    }

    @Override
    public final void run() {
        this.outer.section.adManager.setCurrentPage(this.position);
    }
}
