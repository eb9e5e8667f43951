/*
 * Lets a parent shrink the text with adjustTextSize, while the size before the first shrink is
 * kept in baseTextSize. onTextChanged restores that size and resets the field to 0, so the next
 * adjustment records the base afresh.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A title whose text size its parent may shrink to make the text fit, e.g. a long section title
 * in the action bar (see SectionTitleView). New text gets the size back that the view had before
 * it was shrunk, so that the parent fits each text afresh.
 */
public class ResizableTextView extends FLTextView2 {
    /**
     * The text size in pixels before the first adjustment, or 0 while the size is not adjusted.
     */
    private float baseTextSize;

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text size in the given unit (a TypedValue.COMPLEX_UNIT_* value) until the text
     * changes.
     */
    public void adjustTextSize(int unit, float size) {
        // The base is recorded only on the first of several adjustments. Example: a base of 40px
        // shrunk to 30 and then to 24 still restores to 40.
        if (baseTextSize == 0) {
            baseTextSize = getTextSize();
        }
        setTextSize(unit, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from TextView's constructor, while baseTextSize is still 0.
        if (baseTextSize != 0) {
            float size = baseTextSize;
            // Cleared first, so the view counts as unadjusted again and a later adjustTextSize
            // records the restored size as its base.
            baseTextSize = 0;
            // getTextSize returned pixels, so the size is set back in pixel units.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
