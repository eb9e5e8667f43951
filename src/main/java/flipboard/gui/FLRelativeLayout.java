/*
 * Adds nothing to RelativeLayout. Its three constructors pass straight through to
 * RelativeLayout's: one for code, one for inflating from XML, and one with a default style.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The app's relative layout, the base of item views whose children are placed by layout rules
 * (ad images, magazine thumbnails, section and cover items).
 */
public class FLRelativeLayout extends RelativeLayout {

    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
