/*
 * Click handler that opens the Author held in the clicked view's tag through
 * LinkifyUtil.openAuthor.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * OnClickListener that opens the author stored in the view's tag.
 */
final class AttributionTagListener implements View.OnClickListener {
    final AttributionPhone attribution;
    final Section2 fromSection;
    final FeedItem feedItem;

    AttributionTagListener(AttributionPhone attribution, Section2 fromSection, FeedItem feedItem) {
        this.attribution = attribution;
        this.fromSection = fromSection;
        this.feedItem = feedItem;
    }

    @Override
    public final void onClick(View v) {
        // The tag must hold an Author, or the cast throws.
        Author author = (Author) v.getTag();
        // Both this listener's fromSection and the attribution's own fromSection are passed, and
        // the last argument is null.
        LinkifyUtil.openAuthor(attribution.activity, fromSection,
                author, attribution.fromSection, null);
    }
}
