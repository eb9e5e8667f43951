/*
 * Holds the views of one row of the section item list so that recycled rows skip the lookups; the
 * footer row's holder leaves all three views null.
 */
package flipboard.gui.section;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;

final class ItemViewHolder {
    public FLTextView2 titleView;
    public FLTextView2 subtitleView;
    public FLImageView imageView;

    final SectionListDialog dialog;

    ItemViewHolder(SectionListDialog dialog) {
        this.dialog = dialog;
    }

}
