package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for titles that change while shown, such as a section's title.
 */
public class FLTextView2 extends TextView {

    public FLTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
