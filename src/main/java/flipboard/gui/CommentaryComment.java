/*
 * Holds one comment's author, text, time and visibility for a comment list; each constructor
 * copies its source, picks the primary author, then lets the base class fill a missing avatar.
 */
package flipboard.gui;

import java.util.List;

import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.model.UsageItem;

/**
 * A comment row built from either a FeedItem or a UsageItem; both constructors fill the same
 * fields.
 */
final class CommentaryComment extends CommentarySource {
    List<Author> authors;
    UsageItem comment;
    final String commentId;
    final boolean isPublic;
    String message;
    long timestamp;

    CommentaryComment(FeedItem comment) {
        this.authorId = comment.authorUsername;
        this.authorName = comment.authorDisplayName;
        this.authorUserId = comment.authorUserId;
        this.imageUrl = comment.authorImage != null ? comment.authorImage.getUrl() : null;
        this.message = comment.text;
        // The source time is in seconds, and multiplying by the long 1000L gives milliseconds in
        // long arithmetic, e.g. 1500000000 becomes 1500000000000.
        this.timestamp = comment.dateCreated * 1000L;
        this.commentId = comment.id;
        this.authors = comment.authors;
        // The first Author of type "author" becomes this.author; with a null list or no match,
        // author stays null.
        if (this.authors != null) {
            for (Author author : this.authors) {
                if (author.type.equals("author")) {
                    this.author = author;
                    break;
                }
            }
        }
        // A comment built from a FeedItem is always treated as not public.
        this.isPublic = false;
        // Called last so the fallback sees the final imageUrl and authorId.
        resolveAuthorImage();
    }

    CommentaryComment(UsageItem comment) {
        this.authorId = comment.authorId;
        this.authorName = comment.authorName;
        this.authorUserId = comment.authorUserId;
        this.imageUrl = comment.authorImage != null ? comment.authorImage.getUrl() : null;
        this.message = comment.message;
        this.timestamp = comment.timestamp * 1000L;
        this.commentId = comment.id;
        // Only this constructor keeps the source UsageItem.
        this.comment = comment;
        this.authors = comment.authors;
        if (this.authors != null) {
            for (Author author : this.authors) {
                if (author.type.equals("author")) {
                    this.author = author;
                    break;
                }
            }
        }
        this.isPublic = comment.isPublic;
        resolveAuthorImage();
    }
}
