/*
 * Starts the endless pulse of a hint's frame: a scale from 100% to 108% about the frame's centre,
 * 700 ms each way, reversing forever.
 */
package flipboard.gui.hints;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Once the hint's frame has faded in, it pulses: it grows a little and shrinks back, over and
 * over, until the hint is removed.
 */
final class FrameFadeInDone implements Runnable {
    final PulseHintStarter starter;

    FrameFadeInDone(PulseHintStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.08f, 1f, 1.08f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(700);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        // The animation runs until it is cleared; PulseHintView.onTouchEvent clears it when the
        // tap removes the hint.
        starter.view.frame.startAnimation(pulse);
    }
}
