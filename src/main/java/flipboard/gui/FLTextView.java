/*
 * Adds nothing to TextView. One constructor serves code, the other inflation from XML, passing the
 * attributes on to TextView.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for titles, hints and text buttons.
 */
public class FLTextView extends TextView {

    public FLTextView(Context context) {
        super(context);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
