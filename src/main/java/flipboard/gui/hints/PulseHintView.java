/*
 * Lays a hint over the screen around one anchor view. The constructor inflates the frame and
 * bubble into this view and hides them. Attaching posts a PulseHintStarter, which reaches this
 * view through its view field. onLayout places the frame on the anchor's on-screen bounds and the
 * bubble beside it, and records which side the bubble should slide from. onTouchEvent lets taps
 * through until showTime is set and old enough, then removes the view when the finger lifts.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.PulseHint;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * A hint about a view of the screen, laid over the screen: a frame around the view that fades in
 * and then pulses, and a bubble with the hint's text below it that slides in from the side the
 * view is nearer to. It starts once it is attached (PulseHintStarter); a tap, once it has shown
 * for MIN_SHOW_MS, removes it.
 */
public class PulseHintView extends FrameLayout {
    /**
     * Taps before the hint has shown this long are taken as meant for the screen below, and go
     * there.
     */
    static final long MIN_SHOW_MS = 500;

    final PulseHint hint;
    final Context context;
    final View frame;
    final TextView hintBubble;
    private final View anchor;
    /**
     * Whether the bubble slides in from the start edge (the anchor is in the start half).
     */
    boolean slideFromStart;
    /**
     * When the hint started showing (System.currentTimeMillis()); 0 before.
     */
    long showTime;

    public PulseHintView(Context context, PulseHint hint, View anchor) {
        super(context);
        this.context = context;
        this.hint = hint;
        this.anchor = anchor;
        View.inflate(context, R.layout.pulse_hint, this);
        frame = findViewById(R.id.pulse_hint_frame);
        hintBubble = (TextView) findViewById(R.id.pulse_hint_bubble);
        hintBubble.setText(hint.text);
        // Both start invisible, so the hint shows nothing until PulseHintStarter reveals them.
        frame.setVisibility(INVISIBLE);
        hintBubble.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run here, so the start happens after attaching has finished on the
        // main thread.
        FlipboardManager.instance.postOnMainThread(new PulseHintStarter(this));
    }

    /**
     * The frame covers the anchor, the bubble sits below it (above when there is no room below),
     * each kept on the screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect target = anchorRect();
        int width = right - left;
        int height = bottom - top;
        // The frame is measured again to exactly the anchor's size, overriding the size
        // FrameLayout gave it. The bubble keeps the size FrameLayout.onMeasure gave it.
        frame.measure(MeasureSpec.makeMeasureSpec(target.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(target.height(), MeasureSpec.EXACTLY));
        frame.layout(target.left, target.top, target.right, target.bottom);
        int bubbleWidth = hintBubble.getMeasuredWidth();
        int bubbleHeight = hintBubble.getMeasuredHeight();
        // The bubble is centred under the anchor but clamped into the width. For example, a 400 px
        // bubble under an anchor centred at x=1000 in a 1080 px view would start at 800, so it is
        // pulled back to 680.
        int x = Math.max(0, Math.min(width - bubbleWidth, target.centerX() - bubbleWidth / 2));
        int y = target.bottom + bubbleHeight <= height ? target.bottom : Math.max(0, target.top - bubbleHeight);
        hintBubble.layout(x, y, x + bubbleWidth, y + bubbleHeight);
        // This uses the laid-out width, so slideFromStart is only meaningful after the first
        // layout. In right-to-left layouts the start edge is on the right, hence the flip.
        boolean inLeftHalf = target.centerX() < width / 2;
        slideFromStart = AndroidUtil.isRtl() ? !inLeftHalf : inLeftHalf;
    }

    /**
     * The anchor's bounds in this view's coordinates.
     */
    private Rect anchorRect() {
        int[] anchorOnScreen = new int[2];
        int[] onScreen = new int[2];
        anchor.getLocationOnScreen(anchorOnScreen);
        getLocationOnScreen(onScreen);
        // The position is the difference of the two screen positions: an anchor at (300, 500) on
        // screen and this view at (0, 75) give (300, 425).
        int x = anchorOnScreen[0] - onScreen[0];
        int y = anchorOnScreen[1] - onScreen[1];
        return new Rect(x, y, x + anchor.getWidth(), y + anchor.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unhandled here, so it passes on to the views below.
        // Once a down event is refused, the rest of that gesture does not come back here either.
        if (showTime == 0 || System.currentTimeMillis() - showTime < MIN_SHOW_MS) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            frame.clearAnimation();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
        // Every event after the minimum time is consumed, so the screen below gets no touches
        // while the hint is up.
        return true;
    }
}
