/*
 * Measures the time from startTime to the first draw of the fragment's pager and reports it as
 * section_open. It then removes itself, so only the first pre-draw is timed.
 */
package flipboard.gui.section;

import android.view.ViewTreeObserver;

import flipboard.io.PerformanceTracker;

/**
 * OnPreDrawListener that records the time until the section is first drawn.
 */
final class SectionOpenDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final SectionFragment sectionFragment;
    final long startTime;

    SectionOpenDrawListener(SectionFragment sectionFragment, long startTime) {
        this.sectionFragment = sectionFragment;
        this.startTime = startTime;
    }

    @Override
    public final boolean onPreDraw() {
        PerformanceTracker.trackTiming("section_open",
                System.currentTimeMillis() - startTime);
        sectionFragment.pagerView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets the draw go ahead.
        return true;
    }
}
