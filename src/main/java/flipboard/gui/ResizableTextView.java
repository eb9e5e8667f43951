package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A title whose text a parent may shrink to fit (adjustTextSize). The size set from the layout or
 * with setTextSize stays its own: new text starts again at that size.
 */
public class ResizableTextView extends FLTextView2 {
    /**
     * The size in pixels the text has when it needs no shrinking; 0 until the view is built.
     */
    private float requestedSize;

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestedSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        requestedSize = getTextSize();
    }

    /**
     * Sets the size the text is drawn at for now, leaving the view's own size as it was.
     */
    public void adjustTextSize(int unit, int size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView sets its first text from its constructor, before requestedSize is known.
        if (requestedSize > 0 && getTextSize() != requestedSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, requestedSize);
        }
        super.setText(text, type);
    }
}
