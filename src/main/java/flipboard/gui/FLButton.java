package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's text button.
 */
public class FLButton extends Button {

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
