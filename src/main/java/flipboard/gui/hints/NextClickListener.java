/*
 * Click listener for the lightbox's next button that passes each tap to the owning fragment's
 * onNextClicked.
 */
package flipboard.gui.hints;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    final HintLightboxFragment fragment;

    NextClickListener(HintLightboxFragment hintLightboxfragment) {
        this.fragment = hintLightboxfragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onNextClicked();
    }
}
