package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for titles and subtitles of rows and tiles.
 */
public class FLTextView2 extends TextView {

    public FLTextView2(Context context) {
        super(context);
    }

    public FLTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
