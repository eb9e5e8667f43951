/*
 * A TextView whose max-lines setting sits behind final accessors, with a count of the lines the
 * whole text would need. Comparing getTotalLineCount with getMaxLineCount tells a caller whether
 * the text is cut.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for fixed labels, such as the titles of category tiles.
 */
public class FLStaticTextView extends TextView {

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows at most this many lines of the text.
     */
    public final void setMaxLineCount(int lines) {
        setMaxLines(lines);
    }

    /**
     * The most lines shown, Integer.MAX_VALUE when not limited.
     */
    public final int getMaxLineCount() {
        return getMaxLines();
    }

    /**
     * How many lines the whole text takes at the measured width, whatever the most lines shown;
     * 0 before the view is measured.
     */
    public final int getTotalLineCount() {
        // The width the text can use: the measured width minus the compound paddings, which
        // include any drawable beside the text.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (width <= 0 || text.length() == 0) {
            return 0;
        }
        // Lays the text out again with the view's own paint, line spacing and font padding, so the
        // count matches the view's wrapping but ignores its max lines. Each call builds a new
        // layout, and StaticLayout.Builder needs API 23.
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build()
                .getLineCount();
    }

    /**
     * The height of one line of text in pixels.
     */
    public final float getLineHeightPx() {
        return getLineHeight();
    }
}
