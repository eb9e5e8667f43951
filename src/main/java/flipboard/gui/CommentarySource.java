/*
 * Base holding the author fields shared by commentary rows; subclasses fill them in their
 * constructors and then call resolveAuthorImage.
 */
package flipboard.gui;

import flipboard.model.Author;
import flipboard.model.FeedInfo;
import flipboard.service.FlipboardManager;

public class CommentarySource {
    public Author author;
    public String authorId;
    public String authorName;
    public String authorUserId;
    public String bio;
    public String imageUrl;

    // Falls back to the feed's image when no author image is set
    protected final void resolveAuthorImage() {
        // Skipped when an image is already set, when authorId is null, or for the "flipboard" id;
        // otherwise authorId is looked up as a service id.
        if (imageUrl == null && authorId != null && !authorId.equals("flipboard")) {
            FeedInfo feedInfo = FlipboardManager.instance.getServiceInfo(authorId);
            imageUrl = feedInfo.iconUrl != null ? feedInfo.iconUrl : null;
        }
    }
}
