/*
 * Caches a list row's child views in the row's tag, so recycled rows skip view lookups; header
 * rows fill only title.
 */
package flipboard.gui.personal;

import android.widget.ImageButton;
import android.widget.ImageView;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView2;

final class SectionViewHolder {
    FLImageView image;
    ImageButton button;
    ImageView icon;
    FLTextView2 subtitle;
    FLTextView2 title;
}
