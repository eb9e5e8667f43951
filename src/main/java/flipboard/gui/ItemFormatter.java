/*
 * Builds display text for feed items from their authors, social counts and source domain, reading
 * the strings and plurals from the app's resources. formatAuthors needs an instance, because it
 * reads resources through the stored Context. The other two methods are static and take the
 * Context as an argument. formatAuthors gathers names with addAuthor, and formatSocial joins
 * counts with appendCount. Each method returns null or an empty string when it has nothing to
 * show.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;

import flipboard.app.R;
import flipboard.model.Category;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Words about items for their views: who wrote them, where they come from, how they were liked.
 */
public class ItemFormatter {
    /**
     * Authors named by formatAuthors; the others are counted.
     */
    private static final int MAX_NAMED_AUTHORS = 3;

    private final Context context;

    public ItemFormatter(Context context) {
        this.context = context;
    }

    /**
     * The distinct authors of the items, in order, the items of a group included, e.g. "By Ana
     * Ruiz, Ben Okafor and Chloe Martin" or "By Ana Ruiz, Ben Okafor, Chloe Martin and 2 more";
     * an empty string when no item names its author.
     */
    public String formatAuthors(List<FeedItem> items) {
        // Names keep the order in which they are first met, so the first three named are the first
        // three distinct authors in the list.
        List<String> names = new ArrayList<String>();
        for (FeedItem item : items) {
            // A group whose items list is null falls through to the else branch, so the group's
            // own display name is used instead.
            if (item.isGroup() && item.items != null) {
                for (FeedItem inner : item.items) {
                    addAuthor(names, inner);
                }
            } else {
                addAuthor(names, item);
            }
        }
        Resources res = context.getResources();
        // Example: five distinct names pick item_authors_more with the first three names and 5 - 3
        // = 2 as the remaining count. One to three names each have their own string.
        switch (names.size()) {
            case 0:
                return "";
            case 1:
                return res.getString(R.string.item_authors_one, names.get(0));
            case 2:
                return res.getString(R.string.item_authors_two, names.get(0), names.get(1));
            case 3:
                return res.getString(R.string.item_authors_three, names.get(0), names.get(1), names.get(2));
            default:
                return res.getString(R.string.item_authors_more, names.get(0), names.get(1), names.get(2),
                        names.size() - MAX_NAMED_AUTHORS);
        }
    }

    private static void addAuthor(List<String> names, FeedItem item) {
        String name = item.getDisplayName();
        // Null and empty names are skipped. Duplicates are skipped by exact string equality, so
        // two spellings of the same person both count.
        if (name != null && name.length() > 0 && !names.contains(name)) {
            names.add(name);
        }
    }

    /**
     * The social counts for reading, e.g. "3 likes · 1 comment"; null when there are none.
     */
    public static String formatSocial(Context context, Category counts) {
        // Without a Category there is nothing to count, and the caller gets null, as when every
        // count is zero.
        if (counts == null) {
            return null;
        }
        Resources res = context.getResources();
        StringBuilder text = new StringBuilder();
        appendCount(text, res, R.plurals.item_likes, counts.likes);
        appendCount(text, res, R.plurals.item_comments, counts.comments);
        appendCount(text, res, R.plurals.item_shares, counts.shares);
        // When likes, comments and shares are all zero or less, nothing was appended and null is
        // returned rather than an empty string.
        return text.length() > 0 ? text.toString() : null;
    }

    private static void appendCount(StringBuilder text, Resources res, int pluralsId, int count) {
        // Counts of zero or less add nothing. The separator goes only between entries, so likes 3,
        // comments 0 and shares 1 give the likes text, a middle dot, then the shares text.
        if (count > 0) {
            if (text.length() > 0) {
                text.append(" \u00b7 ");
            }
            // count is passed twice: once to pick the plural form and once to fill the number into
            // that form.
            text.append(res.getQuantityString(pluralsId, count, count));
        }
    }

    /**
     * Where the item comes from, its site, e.g. "example.com"; null when not known.
     */
    public static String getSubtitle(Context context, FeedItem item) {
        // An empty domain is treated like a missing one, so callers only need to check for null.
        if (item.sourceDomain != null && item.sourceDomain.length() > 0) {
            return item.sourceDomain;
        }
        return null;
    }
}
