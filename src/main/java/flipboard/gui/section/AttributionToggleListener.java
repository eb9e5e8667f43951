package flipboard.gui.section;

import android.view.View;

/**
 * OnClickListener that shows the popup of the attribution view.
 */
final class AttributionToggleListener implements View.OnClickListener {
    final AttributionPhone attribution;

    AttributionToggleListener(AttributionPhone attribution) {
        this.attribution = attribution;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed to showPopup.
        attribution.showPopup(view);
    }
}
