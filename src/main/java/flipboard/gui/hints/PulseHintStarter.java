/*
 * Reveals a PulseHintView when run. Unless the hint hides its frame, the frame fades in over 550
 * ms and FrameFadeInDone is scheduled for the end of that fade. The hint bubble then slides in,
 * the show time is recorded and the view's background may be dimmed.
 */
package flipboard.gui.hints;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

final class PulseHintStarter implements Runnable {
    final PulseHintView view;

    PulseHintStarter(PulseHintView pulseHintView) {
        this.view = pulseHintView;
    }

    @Override
    public final void run() {
        if (!this.view.hint.hideFrame) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(550);
            alphaAnimation.setFillBefore(true);
            this.view.frame.startAnimation(alphaAnimation);
            FlipboardManager.instance.postDelayed(alphaAnimation.getDuration(), new FrameFadeInDone(this));
            this.view.frame.setVisibility(View.VISIBLE);
            this.view.frame.getBackground().setAlpha((int) (255.0f * this.view.hint.frameAlpha));
        }

        // The slide side follows slideFromStart in layout direction: start is the left edge
        // normally and the right edge in right-to-left layouts.
        Animation animation = AndroidUtil.isRtl() ? AnimationUtils.loadAnimation(this.view.context, this.view.slideFromStart ? R.anim.slide_in_from_right : R.anim.slide_in_from_left) : AnimationUtils.loadAnimation(this.view.context, this.view.slideFromStart ? R.anim.slide_in_from_left : R.anim.slide_in_from_right);
        animation.setDuration(550);
        animation.setFillBefore(true);
        this.view.hintBubble.startAnimation(animation);
        this.view.hintBubble.setVisibility(View.VISIBLE);

        this.view.showTime = System.currentTimeMillis();

        // With the hint frame showing, set the background of the main hint view
        // to a semi transparent black
        if (this.view.hint.backgroundAlpha > 0) {
            // Example: a backgroundAlpha of 0.5 gives alpha (int)127.5 = 127 over black.
            this.view.setBackgroundColor(Color.argb((int) (255.0f * this.view.hint.backgroundAlpha), 0, 0, 0));
        }

    }
}
