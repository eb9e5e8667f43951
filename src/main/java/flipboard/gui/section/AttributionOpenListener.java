/*
 * Click handler that reads the AttributionPhone's targetSection when the click happens, not at
 * construction. It opens that target through LinkifyUtil.openAttributionTarget with the stored
 * source section and the attribution's activity.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * OnClickListener that opens the attribution target from a given section.
 */
final class AttributionOpenListener implements View.OnClickListener {
    final AttributionPhone attribution;
    final Section2 fromSection;

    AttributionOpenListener(AttributionPhone attribution, Section2 fromSection) {
        this.attribution = attribution;
        this.fromSection = fromSection;
    }

    @Override
    public final void onClick(View v) {
        LinkifyUtil.openAttributionTarget(attribution.targetSection, fromSection, attribution.activity);
    }
}
