/*
 * Builds a CommentarySource for an author, either from an Author model or from a UsageItem, then
 * lets the base class fill a missing image.
 */
package flipboard.gui;

import flipboard.model.Author;
import flipboard.model.UsageItem;

final class CommentaryAuthor extends CommentarySource {
    CommentaryAuthor(Author author) {
        this.authorId = author.remoteId;
        this.authorName = author.name;
        // authorUserId is kept only when the service is exactly "user"; a null or other service
        // leaves it null.
        this.authorUserId = (author.service == null || !author.service.equals("user")) ? null : author.userId;
        this.imageUrl = author.avatarUrl;
        this.author = author;
        resolveAuthorImage();
    }

    CommentaryAuthor(UsageItem comment) {
        this.authorId = comment.authorId;
        this.authorName = comment.authorName;
        this.authorUserId = comment.authorUserId;
        this.imageUrl = comment.authorImage != null ? comment.authorImage.getUrl() : null;
        if (comment.authors != null) {
            for (Author author : comment.authors) {
                // The first Author of type "author" wins; with no list or no match, author stays
                // unset.
                if (author.type.equals("author")) {
                    this.author = author;
                    break;
                }
            }
        }
        resolveAuthorImage();
    }
}
