/*
 * Click listener for a hint page's action button that passes each tap to the owning lightbox
 * fragment's openAccountAndDismiss.
 */
package flipboard.gui.hints;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final HintLightboxFragment fragment;

    ActionClickListener(HintLightboxFragment hintLightboxfragment) {
        this.fragment = hintLightboxfragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openAccountAndDismiss();
    }
}
