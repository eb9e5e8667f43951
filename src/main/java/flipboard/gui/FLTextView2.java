/*
 * A subclass of FLTextView that adds nothing; it passes the XML attributes through to FLTextView's
 * constructor.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text view for titles and subtitles of lists, action bars and item views.
 */
public class FLTextView2 extends FLTextView {

    public FLTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
