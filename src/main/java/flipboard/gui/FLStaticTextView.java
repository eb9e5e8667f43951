package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for fixed labels, such as the titles of category tiles.
 */
public class FLStaticTextView extends TextView {

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
