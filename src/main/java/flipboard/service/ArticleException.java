/*
 * Carries the failing FeedItem, and the exception message is the item's text, so item must not be
 * null.
 */
package flipboard.service;

import flipboard.model.FeedItem;

/**
 * A section's build failed with an item from the server, e.g. an "alert" with text and faqId.
 */
public final class ArticleException extends Exception {
    public final FeedItem item;

    public ArticleException(FeedItem item) {
        super(item.text);
        this.item = item;
    }
}
