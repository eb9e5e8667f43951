package flipboard.gui.section;

import android.content.Context;

import flipboard.model.Ad;

/**
 * Cover page of a section. It has no action bar and uses a tall header.
 */
public final class SectionCoverView extends SectionLayout {

    private Ad section2;

    public SectionCoverView(Context context, Group g, Ad section2, boolean useFullContent) {
        super(context, g, useFullContent);
        this.section2 = section2;
        // Clears the action bar and sets the tall header after super has run.
        actionBar = null;
        tallHeader = true;
    }

    public final Ad getAd() {
        return section2;
    }

}
