package flipboard.gui.section;

import flipboard.activities.SectionTabletActivity;

final class RefreshFeedTask implements Runnable {
    final SectionDataListener outer;

    RefreshFeedTask(SectionDataListener sectionDataListener) {
        this.outer = sectionDataListener;
    }

    /**
     * The cast assumes the fragment is still attached to a SectionTabletActivity when this runs.
     */
    @Override
    public final void run() {
        ((SectionTabletActivity) this.outer.section.getActivity()).updateMetadata(this.outer.section.section.getMetadata());
    }
}
