/*
 * Vertical LinearLayout that bind fills with one inflated row per "comment" entry in the item's
 * social counts; showComments rebuilds it from scratch each time. Each row carries its comment id
 * as its tag, which removeRow uses to find it again. Avatar taps open an author popover, and each
 * row has a context menu. The menu listeners get this list and call back into the static
 * performCommentAction and removeComment, which send requests through the shared manager for the
 * bound item. bind must run before showComments or any server call, since they read item.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.SocialCardFragment;
import flipboard.app.R;
import flipboard.json.JsonObject;
import flipboard.model.Category;
import flipboard.model.FeedItem;
import flipboard.model.UsageItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.util.DateUtil;
import flipboard.util.Log;

/**
 * The comments of an item in its social card (SocialCardFragment), one row each: the author's
 * picture, name, text and time. A row is tagged with its comment's id. Tapping the picture shows
 * the author popover, whose name cell opens the author's section; a long press on a row offers to
 * flag the comment and, for one of the user's own, to remove it.
 */
public class CommentaryList extends LinearLayout {
    /**
     * Used by the comment-action callbacks to log success and failure.
     */
    static final Log log = Log.getLog("comments");

    SocialCardFragment fragment;
    Section2 section;
    FeedItem item;
    /**
     * The author popover shown last, or null.
     */
    ActionPopup popover;

    public CommentaryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the item's comments, for the card (fragment) opened from the section.
     */
    public void bind(SocialCardFragment fragment, Section2 section, FeedItem item) {
        this.fragment = fragment;
        this.section = section;
        this.item = item;
        showComments();
    }

    /**
     * Shows the comments as the item holds them now (its social entries of type "comment").
     */
    public void showComments() {
        // Clears old rows first so repeated calls don't duplicate comments.
        removeAllViews();
        Category social = item.socialCounts;
        // An item with no social counts, or counts without entries, shows an empty list.
        if (social == null || social.items == null) {
            return;
        }
        for (UsageItem entry : social.items) {
            // Entries of other types are skipped; rows follow the entries' order.
            if ("comment".equals(entry.type)) {
                addView(row(new CommentaryComment(entry)));
            }
        }
    }

    private View row(final CommentaryComment comment) {
        // Inflated with this list as parent but not attached, so LinearLayout params apply;
        // showComments adds it.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.commentary_item, this, false);
        // removeRow looks rows up by this tag, so comments sharing an id would share a lookup.
        row.setTag(comment.commentId);
        FLImageView avatar = (FLImageView) row.findViewById(R.id.comment_avatar);
        // A comment without a picture URL gets the placeholder drawable.
        if (comment.imageUrl != null) {
            avatar.setImage(comment.imageUrl);
        } else {
            avatar.setImageResource(R.drawable.placeholder_contextual);
        }
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthorPopover(v, comment);
            }
        });
        ((TextView) row.findViewById(R.id.comment_author)).setText(comment.authorName);
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.message);
        ((TextView) row.findViewById(R.id.comment_time)).setText(DateUtil.formatTime(getContext(), comment.timestamp));
        // The menu is built on each long press, so the remove entry reflects the current user at
        // that moment.
        row.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(R.string.flag_comment_button).setOnMenuItemClickListener(new FlagCommentMenuListener(CommentaryList.this, comment, CommentaryList.this));
                if (isOwn(comment)) {
                    menu.add(R.string.remove_button).setOnMenuItemClickListener(new RemoveCommentMenuListener(CommentaryList.this, comment));
                }
            }
        });
        return row;
    }

    /**
     * Whether the user wrote the comment.
     */
    boolean isOwn(CommentaryComment comment) {
        // A comment with no author id is never counted as the user's own, so its menu has no
        // remove entry.
        return comment.authorUserId != null && comment.authorUserId.equals(FlipboardManager.instance.getUser().uid);
    }

    /**
     * Shows the popover of the comment's author below the picture; a comment that names no author
     * has none.
     */
    void showAuthorPopover(View avatar, CommentarySource commentary) {
        // No author means no popover, and popovers already open stay open.
        if (commentary.author == null) {
            return;
        }
        // Closes any popup still open, including the previous author popover, so only one shows.
        ActionPopup.dismissAll();
        popover = new ActionPopup(avatar, R.layout.action_popup_cell);
        popover.setColors(getResources().getColor(R.color.text_light), getResources().getColor(R.color.ui_dark));
        popover.setDimensions(getResources().getDimensionPixelSize(R.dimen.action_popup_min_width), getResources().getDimensionPixelSize(R.dimen.action_popup_min_height));
        View cell = popover.addCell(commentary.authorName);
        // The listener is given the cell, the popover and the commentary it acts on.
        cell.setOnClickListener(new AuthorPopoverClickListener(this, cell, popover, commentary));
        popover.show();
    }

    /**
     * Takes the comment's row out of the list.
     */
    void removeRow(CommentaryComment comment) {
        removeView(findViewWithTag(comment.commentId));
    }

    /**
     * Asks the server to act on the comment, e.g. "reportComment"; a failure is only logged.
     */
    static void performCommentAction(CommentaryList list, final CommentaryComment comment, final String action) {
        // Sends the action for the bound item as the current user; the callback only logs, so the
        // rows don't change whatever the result.
        FlipboardManager.instance.getFlap().commentAction(FlipboardManager.instance.getUser(), list.item, comment.commentId, action, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                log.info("%s of comment %s done", action, comment.commentId);
            }

            @Override
            public void onFailure(String message) {
                log.warning("%s of comment %s failed: %s", action, comment.commentId, message);
            }
        });
    }

    /**
     * Asks the server to remove the comment; CommentActionCallback takes its row out, or says it
     * failed.
     */
    static void removeComment(CommentaryList list, CommentaryComment comment) {
        // Uses the list's bound item; the row stays in place until the server answers.
        FlipboardManager.instance.getFlap().removeComment(FlipboardManager.instance.getUser(), list.item, comment.commentId, new CommentActionCallback(list, comment));
    }
}
