/*
 * Brings the pager's current index and its scrubber in line with the page list. It copies the
 * list's current index into the pager, moves the scrubber there, and shows or hides the scrubber
 * by the kind of page on screen. If ads are in use, it then hands the index to the ad manager in
 * the background. Nothing happens when there is no page list.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flip.SectionPageList;

final class UpdateScrubberRunnable implements Runnable {

    final SectionFragment pager;

    UpdateScrubberRunnable(SectionFragment pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        SectionPageList pageList = pager.getSectionPageList();
        if (pageList != null) {
            pager.setCurrentViewIndex(pageList.getCurrentIndex());
            if (pager.scrubber != null) {
                pager.scrubber.setPosition(pager.currentViewIndex);
                // A cover page hides the scrubber but keeps its space; a layout with a banner
                // removes the scrubber from the layout with GONE; any other page shows it.
                if (pageList.getPageView(pager.currentViewIndex) instanceof SectionCoverView) {
                    pager.scrubber.setVisibility(View.INVISIBLE);
                } else if (pageList.getPageView(pageList.getCurrentIndex()) instanceof SectionLayout) {
                    if (((SectionLayout) pageList.getPageView(pageList.getCurrentIndex())).bannerView != null) {
                        pager.scrubber.setVisibility(View.GONE);
                    } else {
                        pager.scrubber.setVisibility(View.VISIBLE);
                    }
                } else {
                    pager.scrubber.setVisibility(View.VISIBLE);
                }
            }
            if (pager.adManager != null) {
                // Captured here so that the background task uses this index even if the pager
                // moves on before it runs.
                int index = pager.currentViewIndex;
                pager.appState.runInBackground(new SetPositionRunnable(this, index));
            }
        }
    }

}
