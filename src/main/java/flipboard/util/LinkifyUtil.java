/*
 * Carries out the user's actions on feed items and their authors from menus, buttons and linked
 * text, mostly by building dialogs or intents on the given activity. Item actions first map the
 * item through socialItem to the item that holds its social data. The choice dialogs build their
 * labels and listeners side by side at matching indexes. A like changes the item at once and gives
 * the server call a callback that takes it back on failure. Opening a section first looks it up in
 * the user's list and adds an unknown one as pending before launching it.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.json.JsonObject;
import flipboard.model.Author;
import flipboard.model.Category;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ActionTask;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions on an item's links and buttons: liking, commenting, sharing and flipping it, its
 * author's section, menu and follow, its social card, and links to authors and topics in text.
 * An action on an item acts on the item whose likes and comments the item shows (socialItem).
 */
public final class LinkifyUtil {
    static final Log log = Log.getLog("linkify");

    /**
     * Shares the item: with magazines of the user's, a list to flip it into one of them or to
     * send its link; else its link is sent at once.
     */
    public static void shareFeedItem(FeedItem item, FlipboardActivity activity, Section2 section) {
        // Resolved once, so the dialog title, each flip and the link share all act on the same
        // item.
        FeedItem target = socialItem(item);
        List<Magazine> magazines = FlipboardManager.instance.getUser().getMagazines();
        // With no magazines there is nothing to flip into, so the choice dialog is skipped and the
        // link is sent at once.
        if (magazines == null || magazines.isEmpty()) {
            sendItem(target, activity, section);
            return;
        }
        List<String> labels = new ArrayList<>();
        List<DialogInterface.OnClickListener> listeners = new ArrayList<>();
        for (final Magazine magazine : magazines) {
            labels.add(StringUtil.format(activity.getString(R.string.flip_into_format), magazine.title));
            // Each lambda captures its own loop variable, so the nth label flips the item into the
            // nth magazine.
            listeners.add((dialog, which) -> flipItem(target, magazine, activity, section));
        }
        // The share-link entry is added last to both lists, keeping each label at its listener's
        // index; with two magazines it is entry 2.
        labels.add(activity.getString(R.string.share_link));
        listeners.add((dialog, which) -> sendItem(target, activity, section));
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(target.getTitle());
        dialog.setItems(labels.toArray(new String[0]), -1);
        dialog.setListener(new DialogItemListener(listeners));
        dialog.show(activity.getSupportFragmentManager(), "share");
    }

    /**
     * Hands the item's title and link to the system's share sheet, and counts the share with the
     * server.
     */
    static void sendItem(FeedItem item, FlipboardActivity activity, Section2 section) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        // The link is preferred; an item without one shares its text instead.
        intent.putExtra(Intent.EXTRA_TEXT, item.sourceUrl != null ? item.sourceUrl : item.text);
        // The chooser is titled with the section's title when there is a section, else with the
        // item's.
        activity.startActivity(Intent.createChooser(intent, section != null ? section.getTitle() : item.getTitle()));
        // The share is counted right after the chooser opens, whether or not the user finishes
        // sharing; the server's answer is only logged.
        FlipboardManager.instance.getFlap().shareItem(FlipboardManager.instance.getUser(), section, item, new LogCallback("share " + item.id));
    }

    /**
     * Puts the item into the user's magazine on the server; a failure is shown.
     */
    static void flipItem(final FeedItem item, final Magazine magazine, final FlipboardActivity activity, Section2 section) {
        FlipboardManager.instance.getFlap().flipItem(FlipboardManager.instance.getUser(), section, item, magazine, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Records in the app preferences that the user has flipped an item into a
                // magazine.
                FlipboardManager.instance.prefs.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
            }

            @Override
            public void onFailure(String message) {
                log.warning("failed to flip %s into %s: %s", item.id, magazine.remoteid, message);
                // The toast is the action-failed format filled with the flip button's label.
                Dialogs.showToast(activity, StringUtil.format(activity.getString(R.string.action_failed_format), activity.getString(R.string.flip_button)));
            }
        });
    }

    /**
     * Likes the item, or unlikes it when the user likes it: the item and its views change at once,
     * then the server's counts replace the guess.
     */
    public static void likeItem(FlipboardActivity activity, Section2 section, FeedItem item) {
        FeedItem target = socialItem(item);
        // The action toggles: an item the user already likes is unliked.
        boolean like = !target.liked;
        target.liked = like;
        // An item with no counts yet gets a fresh Category so its count can change.
        // UndoLikeCallback relies on socialCounts being set by this point.
        if (target.socialCounts == null) {
            target.socialCounts = new Category();
        }
        // Clamped at 0 so that unliking an item whose count is already 0 does not go negative.
        target.socialCounts.likes = Math.max(0, target.socialCounts.likes + (like ? 1 : -1));
        // The views show the change before the server answers.
        target.notifySocialUpdate();
        // An item without a service is looked up under the default service id.
        FeedInfo service = FlipboardManager.instance.getServiceInfo(target.service != null ? target.service : "flipboard");
        // The undo wrapper sees the result first and then forwards it to LikeItemCallback, which
        // is given the direction and the service to report.
        FlipboardManager.instance.getFlap().likeItem(FlipboardManager.instance.getUser(), section, target, like, new UndoLikeCallback(target, like, new LikeItemCallback(like, activity, service)));
    }

    /**
     * Hands the outcome of a like or unlike to the task that reports it (report); a failed one
     * takes back what likeItem showed at once, so the item and its views show the server's state.
     */
    static final class UndoLikeCallback extends ActionTask {
        final FeedItem item;
        final boolean like;
        final ActionTask report;

        UndoLikeCallback(FeedItem item, boolean like, ActionTask report) {
            this.item = item;
            this.like = like;
            this.report = report;
        }

        @Override
        public void onSuccess(JsonObject result) {
            report.onSuccess(result);
        }

        @Override
        public void onFailure(String message) {
            // Reverses the local change: liked goes back to its value before the tap and the count
            // steps back, so a like that took 3 to 4 is undone to 3.
            item.liked = !like;
            item.socialCounts.likes = Math.max(0, item.socialCounts.likes + (like ? -1 : 1));
            item.notifySocialUpdate();
            // The report task hears of the failure only after the item has been restored.
            report.onFailure(message);
        }

        @Override
        public void onActionComplete(FlipboardActivity activity, String action, String itemId) {
            report.onActionComplete(activity, action, itemId);
        }
    }

    /**
     * Opens the item's social card to read its comments and write one.
     */
    public static void commentOnItem(FlipboardActivity activity, Section2 section, FeedItem item) {
        showCard(activity, section, socialItem(item));
    }

    /**
     * Shows the social card of item, the one whose likes and comments a tapped status (tappedItem,
     * in the view anchor) shows; without one, the tapped item's.
     */
    public static void showSocialCard(View anchor, Section2 section, FeedItem item, FeedItem tappedItem) {
        // The anchor's context must be a FlipboardActivity, or the cast throws ClassCastException.
        showCard((FlipboardActivity) anchor.getContext(), section, socialItem(item != null ? item : tappedItem));
    }

    /**
     * Opens a status (on phones): its social card.
     */
    public static void openStatus(FeedItem status, Section2 section, FlipboardActivity activity) {
        showCard(activity, section, socialItem(status));
    }

    private static void showCard(FlipboardActivity activity, Section2 section, FeedItem item) {
        SocialCardFragment card = new SocialCardFragment();
        // The card gets its item and section before prepare is called and before it is shown.
        card.setItem(item);
        card.setSection(section);
        card.prepare();
        card.show(activity.getSupportFragmentManager(), "social_card");
    }

    /**
     * Opens what an attribution row stands for: a section item (e.g. a magazine) opens its
     * section, any other item its web page.
     */
    public static void openAttributionTarget(FeedItem target, Section2 fromSection, FlipboardActivity activity) {
        // A null target opens nothing.
        if (target == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("source", "attribution");
        // fromSection must not be null, because its id is read without a check.
        args.putString("originSectionIdentifier", fromSection.getSectionId());
        // A remoteId marks an item that stands for a section. Such an item opens as a new Section2
        // built from the item's remote id, title and service only.
        if (target.remoteId != null) {
            openSection(new Section2(target.remoteId, target.getTitle(), target.service, null, false), activity, args);
        } else {
            openFeedItem(activity, fromSection, target);
        }
    }

    /**
     * Opens the web page the item comes from; an item without one opens nothing.
     */
    public static void openFeedItem(FlipboardActivity activity, Section2 section, FeedItem item) {
        // The page opens through a view intent; startActivity throws ActivityNotFoundException if
        // no app handles it, and that is not caught here.
        if (item.sourceUrl != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceUrl)));
        }
    }

    /**
     * Opens the author's section, unless it is the section the item is shown in (itemSection);
     * args are added to the section's launch arguments (null for none).
     */
    public static void openAuthor(FlipboardActivity activity, Section2 fromSection, Author author, Section2 itemSection, Bundle args) {
        Section2 authorSection = new Section2(author);
        // The author's section is not opened on top of the same section. A null itemSection never
        // matches, so the section opens.
        if (itemSection != null && itemSection.isSameSection(authorSection)) {
            return;
        }
        // The caller's bundle is copied so that adding the source and origin keys does not change
        // it; those two keys override any the caller set.
        Bundle launchArgs = args != null ? new Bundle(args) : new Bundle();
        launchArgs.putString("source", "author");
        launchArgs.putString("originSectionIdentifier", fromSection.getSectionId());
        openSection(authorSection, activity, launchArgs);
    }

    /**
     * Opens the section of the item's author (item menu, author popover).
     */
    public static void showAuthor(FeedItem item, FlipboardActivity activity, Section2 section) {
        Bundle args = new Bundle();
        // Marks the launch as coming from the item menu.
        args.putString("source", "itemMenu");
        args.putString("originSectionIdentifier", section.getSectionId());
        openSection(authorSection(item), activity, args);
    }

    /**
     * The section of the item's author: its main author's (unless that is a topic), or the one of
     * its author's name on its service ("auth/SERVICE/USERNAME").
     */
    static Section2 authorSection(FeedItem item) {
        Author author = item.getPrimaryAuthor();
        // The author's own section is used only when the author has a remote id and is not of type
        // topic; otherwise the section is built from the username.
        if (author != null && author.remoteId != null && !"topic".equals(author.type)) {
            return new Section2(author);
        }
        String service = item.service != null ? item.service : "flipboard";
        // For example, service "svc" and username "user1" give the id "auth/svc/user1"; an item
        // without a service uses the default service id.
        return new Section2("auth/" + service + "/" + item.authorUsername, item.getDisplayName(), service, null, false);
    }

    /**
     * Asks whether to follow the item's author; on yes the server is told (FollowUserConfirmListener).
     */
    public static void followAuthor(FeedItem item, Section2 section, FlipboardActivity activity) {
        FeedInfo service = FlipboardManager.instance.getServiceInfo(item.service != null ? item.service : "flipboard");
        // The service's follow action sets the wording: "subscribe" gives the subscribe title and
        // button, anything else gives follow.
        boolean subscribe = "subscribe".equals(service.followActionType);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(StringUtil.format(activity.getString(subscribe ? R.string.subscribe_author_title : R.string.follow_author_title), item.getDisplayName()));
        dialog.setNegativeButton(R.string.cancel_button);
        dialog.setPositiveButton(subscribe ? R.string.subscribe_button : R.string.follow_button);
        dialog.setListener(new FollowUserConfirmListener(item, section, activity, service));
        dialog.show(activity.getSupportFragmentManager(), "follow");
    }

    /**
     * The item's menu (long press): show, follow, report or mute its author. An item without an
     * author has none.
     */
    public static void showItemMenu(FlipboardActivity activity, Section2 section, FeedItem item) {
        final FeedItem target = socialItem(item);
        // The menu is built around the author's name; without a username no menu opens.
        if (target.authorUsername == null) {
            return;
        }
        // The entries are labelled with the display name when there is one, else with the raw
        // username.
        String name = target.getDisplayName() != null ? target.getDisplayName() : target.authorUsername;
        List<String> labels = new ArrayList<>();
        List<DialogInterface.OnClickListener> listeners = new ArrayList<>();
        // Labels and listeners are appended in pairs so that each entry's index matches its
        // handler. Reordering one list without the other would run the wrong action.
        labels.add(StringUtil.format(activity.getString(R.string.item_menu_show_author), name));
        listeners.add(new ShowAuthorListener(target, activity, section));
        labels.add(StringUtil.format(activity.getString(R.string.item_menu_follow_author), name));
        listeners.add(new FollowAuthorListener(target, section, activity));
        labels.add(StringUtil.format(activity.getString(R.string.item_menu_report_user), name));
        listeners.add(new ReportUserPrompt(activity, target, section));
        labels.add(StringUtil.format(activity.getString(R.string.item_menu_mute_author), name));
        // Muting goes straight to the user object, with no confirmation step.
        listeners.add((dialog, which) -> FlipboardManager.instance.getUser().muteAuthor(target, null));
        ConfirmDialog dialog = new ConfirmDialog();
        // An item without a title is titled with the author's name.
        dialog.setTitle(target.getTitle() != null ? target.getTitle() : name);
        dialog.setItems(labels.toArray(new String[0]), -1);
        dialog.setListener(new DialogItemListener(listeners));
        dialog.show(activity.getSupportFragmentManager(), "item_menu");
    }

    /**
     * Takes the item out of the user's sections that hold it (a reported item, outside a section
     * screen).
     */
    public static void removeItem(FeedItem item) {
        // Each section that holds the item gets a new list without it instead of having its
        // current list changed in place. List.remove drops only the first equal entry.
        for (Section2 section : FlipboardManager.instance.getUser().sections) {
            List<FeedItem> items = section.getItems();
            // Sections whose items are null are skipped.
            if (items != null && items.contains(item)) {
                List<FeedItem> kept = new ArrayList<>(items);
                kept.remove(item);
                section.setItems(kept);
            }
        }
    }

    /**
     * Opens the section, caching it first when the user lacks it (not following it); args are
     * its launch arguments (source, originSectionIdentifier).
     */
    public static void openSection(Section2 section, Context context, Bundle args) {
        User user = FlipboardManager.instance.getUser();
        // The user's own copy of the section is preferred; the one passed in is used only when the
        // user has none, and is added as pending before its intent is built.
        Section2 known = user.findSection(section.getSectionId());
        if (known == null) {
            known = section;
            user.addPendingSection(section);
        }
        Intent intent = known.getLaunchIntent(context, args);
        if (!(context instanceof Activity)) {
            // As in AndroidUtil.openUrl, a context that is not an activity needs NEW_TASK to start
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        FlipboardManager.instance.activityLaunched(false);
        context.startActivity(intent);
    }

    /**
     * Shows the text with each author's name in it as a link that opens the author's (or topic's)
     * section (TopicLinkSpan); args are the sections' launch arguments.
     */
    public static void linkifyAuthors(TextView view, String text, List<Author> authors, Bundle args) {
        SpannableString linked = new SpannableString(text);
        int color = view.getResources().getColor(R.color.author_link);
        // With a null author list nothing is linked, but the plain text is still set.
        for (Author author : authors != null ? authors : new ArrayList<Author>()) {
            if (author == null || author.name == null || author.name.isEmpty()) {
                continue;
            }
            // Only the first occurrence of each name is linked, and a name missing from the text
            // is skipped. In "By Team and Team", only the first "Team" gets a span.
            int start = text.indexOf(author.name);
            if (start >= 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                linked.setSpan(new TopicLinkSpan(author, args, color), start, start + author.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(linked);
        // LinkMovementMethod makes the spans respond to taps; without it the links show but do
        // nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The item whose likes, comments and shares the item shows: the one it refers to, or for a
     * group its first item.
     */
    static FeedItem socialItem(FeedItem item) {
        // Follows the reference first and then takes that item's primary item, so a reference to a
        // group resolves to the group's first item.
        return item.getReferredItem().getPrimaryItem();
    }

    /**
     * Logs how a call the user needn't hear about ended.
     */
    static final class LogCallback implements ResultCallback {
        final String what;

        LogCallback(String what) {
            this.what = what;
        }

        @Override
        public void onSuccess(JsonObject result) {
            log.info("%s: done", what);
        }

        @Override
        public void onFailure(String message) {
            log.warning("%s failed: %s", what, message);
        }
    }

    /**
     * Hands the text, and the link when there is one (a relative link is taken on the server's
     * address), to the system's share sheet, with the item's title, if an item is given, as the
     * subject.
     */
    public static void shareLink(FlipboardActivity activity, FeedItem item, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (item != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        }
        // For example, text "Look" with link "/s/x" gives "Look" and, on the next line, the link
        // resolved against the server's address. Without a link, only the text is sent.
        intent.putExtra(Intent.EXTRA_TEXT, link != null ? text + "\n" + FlipboardManager.instance.resolveUrl(link) : text);
        // The text also serves as the chooser's title.
        activity.startActivity(Intent.createChooser(intent, text));
    }

    /**
     * Opens the section the item links to (its remoteId), from the section from. A section the
     * user doesn't know yet is kept as a pending section with the given title until its feed
     * tells its own.
     */
    public static void openSection(FeedItem item, Section2 from, FlipboardActivity activity, String title) {
        User user = FlipboardManager.instance.getUser();
        // The section is looked up by the item's remoteId; an unknown one is created with the
        // caller's title and added as pending before launch.
        Section2 section = user.findSection(item.remoteId);
        if (section == null) {
            section = new Section2(item.remoteId, title, item.service, null, false);
            user.addPendingSection(section);
        }
        Bundle usage = new Bundle();
        usage.putString("source", "sectionLink");
        // Unlike the other section opens here, the origin is the source section's remote id, not
        // its section id.
        usage.putString("originSectionIdentifier", from.getRemoteId());
        // No NEW_TASK flag is set here because the context is always an activity.
        activity.startActivity(section.getLaunchIntent(activity, usage));
    }
}
