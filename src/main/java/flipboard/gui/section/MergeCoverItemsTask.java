/*
 * Main-thread task after a new-cover-item event. It builds one list with the debug items first,
 * when present, then the section's cover items, and passes it to processNewItems with the flag
 * true.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

final class MergeCoverItemsTask implements Runnable {
    final SectionUpdateListener outer;

    MergeCoverItemsTask(SectionUpdateListener sectionUpdateListener) {
        this.outer = sectionUpdateListener;
    }

    @Override
    public final void run() {
        List arrayList = new ArrayList();
        if (this.outer.section.debugItems != null) {
            arrayList.addAll(this.outer.section.debugItems);
        }
        arrayList.addAll(this.outer.section.section.getCoverItems());
        this.outer.section.processNewItems(arrayList, true);
    }
}
