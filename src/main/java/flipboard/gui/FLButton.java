/*
 * Adds no behaviour to Button; layouts can name it as the app's own button type.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, such as a follow button or the next button of a hint.
 */
public class FLButton extends Button {

    public FLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
