package flipboard.gui.section;

import android.content.Context;

import flipboard.model.SectionCover;

/**
 * Cover page of a section. It has no action bar and uses a tall header.
 */
public final class SectionCoverView extends SectionLayout {

    private SectionCover section2;

    public SectionCoverView(Context context, Group g, SectionCover section2, boolean useFullContent) {
        super(context, g, useFullContent);
        this.section2 = section2;
        // Clears the action bar and sets the tall header after super has run.
        actionBar = null;
        tallHeader = true;
    }

    public final SectionCover getSectionCover() {
        return section2;
    }

}
