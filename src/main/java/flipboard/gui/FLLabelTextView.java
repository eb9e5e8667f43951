/*
 * A TextView that becomes a one-line label, cut with a trailing ellipsis, only once initLabel is
 * called; the constructor keeps TextView's defaults.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for short one-line labels, such as counts.
 */
public class FLLabelTextView extends TextView {

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the view a label: one line, ended with an ellipsis when it is too long.
     */
    public final void initLabel() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
