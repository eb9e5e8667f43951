/*
 * Asks the fragment's ad manager, if there is one, to show the given page with the flag true. The
 * field is read once into a local, so the check and the call use the same object.
 */
package flipboard.gui.section;

import flipboard.service.AdManager;

final class ScrollTask implements Runnable {
    final SectionFragment section;
    final int position;

    ScrollTask(SectionFragment sectionFragment, int position) {
        this.section = sectionFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        AdManager adManager = this.section.adManager;
        if (adManager != null) {
            adManager.showPage(this.position, true);
        }
    }
}
