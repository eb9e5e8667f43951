/*
 * A task that asks the section fragment to drop old pages through tryNukeOldPages.
 */
package flipboard.gui.section;

final class ReloadRunnable implements Runnable {

    final SectionFragment pager;

    ReloadRunnable(SectionFragment pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        pager.tryNukeOldPages();
    }

}
