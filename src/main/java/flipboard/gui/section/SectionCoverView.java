/*
 * A section page that carries an ad and is laid out without an action bar and with a tall header;
 * UpdateScrubberRunnable hides the scrubber while it is the current page.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.model.Ad;

public final class SectionCoverView extends SectionLayout {

    private Ad ad;

    public SectionCoverView(Context context, Group g, Ad ad, boolean useFullContent) {
        super(context, g, useFullContent);
        this.ad = ad;
        actionBar = null;
        tallHeader = true;
    }

    public final Ad getAd() {
        return ad;
    }

}
