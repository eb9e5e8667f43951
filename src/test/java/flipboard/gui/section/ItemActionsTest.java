/*
 * Tests the actions on section items on a tablet-sized landscape screen, and holds the static
 * helpers that ItemActionsPhoneTest uses too. itemView pages through the section until an item's
 * page is current and returns that item's view. A test then clicks, long-presses or touches it and
 * calls SectionTest.settle. It reads the result from DialogFragments found by tag, from the
 * visible texts of a view tree, from intents started by the action, and from the server, either
 * through TestFlipboardApplication.server.itemActions or through HTTP GETs made as another client
 * with ask. Tests that change the user's magazines, preferences or online state set them up first;
 * each test starts again from SectionTest.openFirstSection.
 */
package flipboard.gui.section;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import flipboard.AppHarness;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.gui.CommentaryList;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.DateUtil;

/**
 * The actions on a section page's items, from the launcher on: attribution rows, the
 * social card's comments, share and flip, the item menu and topic tags; then their error paths.
 * On a tablet the pages' posts, images and albums show the small row and statuses the tablet row;
 * the phone row is shown on phones (ItemActionsPhoneTest).
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class ItemActionsTest extends AppHarness {

    /** The view of the item on its page, flipping through the feed to that page. */
    static View itemView(SectionTabletActivity activity, String id) {
        // Two loops, each capped at 15 steps so a missing item can't hang the test. The first
        // loads more of the feed until the item is on some page (pageOf is negative until then).
        // The second swipes toward that page until it is the current one.
        SectionFragment f = SectionTest.fragment(activity);
        // The scrubber's "Last" lays out the rest of the feed; phones have no scrubber, and swipe.
        View last = activity.findViewById(R.id.section_scrubber_label_right);
        for (int i = 0; i < 15 && SectionTest.pageOf(f, id) < 0; i++) {
            if (last != null) {
                last.performClick();
                SectionTest.settle();
            } else {
                SectionTest.swipe(f, true);
            }
        }
        // The swipe direction comes from comparing the item's page with the current one; if the
        // item never appeared, pageOf stays -1 and this swipes backward all 15 times.
        for (int i = 0; i < 15 && SectionTest.pageOf(f, id) != f.pagerView.getCurrentIndex(); i++) {
            SectionTest.swipe(f, SectionTest.pageOf(f, id) > f.pagerView.getCurrentIndex());
        }
        int page = f.pagerView.getCurrentIndex();
        // The item's index in its group's ids is also its index in the page's pageViews; with
        // group ids [news-5, news-6, news-7], news-7 is view 2. An id missing from the group gives
        // -1, and get throws.
        return ((SectionLayout) f.pagerView.getPageView(page)).pageViews.get(SectionTest.ids(f.groups.get(page)).indexOf(id));
    }

    /** Opens the section as the app's section links do, once its first items are fetched. */
    static SectionTabletActivity openLoaded(String remoteId, String title) {
        // The section is made and added as pending the way section links do. It is refreshed, then
        // waitFor polls until items exist; the null check is needed because items are null before
        // the first fetch.
        Section2 section = new Section2(remoteId, title, "flipboard", null, false);
        FlipboardManager.instance.getUser().addPendingSection(section);
        section.refresh(false, null, false, null);
        waitFor("the section's items", () -> section.getItems() != null && !section.getItems().isEmpty());
        return SectionTest.openSection(section);
    }

    static List<View> buttons(View row) {
        return views(row, v -> v instanceof AttributionButtonWithText);
    }

    /**
     * Finds the DialogFragment by its tag and fails with the tag's name, rather than a
     * NullPointerException, when that dialog isn't shown.
     */
    static AlertDialog shown(FragmentActivity activity, String tag) {
        DialogFragment dialog = dialog(activity, tag);
        assertNotNull("dialog " + tag, dialog);
        return (AlertDialog) dialog.getDialog();
    }

    /** Taps the entry of the list dialog (or context menu), as a user does. */
    static void pick(AlertDialog dialog, int which) {
        // Clicks the list entry through the shadow ListView, so the dialog's own click listener
        // runs, then settles.
        shadowOf(dialog.getListView()).performItemClick(which);
        SectionTest.settle();
    }

    static void confirm(FragmentActivity activity, String tag) {
        // Presses the positive button of the dialog shown under that tag.
        shown(activity, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SectionTest.settle();
    }

    /** Long-presses the item view: the section screen's context menu shows the item menu. */
    static void longPress(View view) {
        view.performLongClick();
        SectionTest.settle();
    }

    /**
     * The context menu a long press on a comment row shows, filled by the row's listener as the
     * platform does (its dialog comes up unreliably under Robolectric).
     */
    static ContextMenuBuilder commentMenu(View row) {
        // View.createContextMenu runs the row's own onCreateContextMenu and its registered
        // listener, so the menu holds the same items a real long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(row.getContext());
        row.createContextMenu(menu);
        return menu;
    }

    static void pick(ContextMenuBuilder menu, int which) {
        // performItemAction with no flags runs the item's click handling the way a tap on the menu
        // does.
        menu.performItemAction(menu.getItem(which), 0);
        SectionTest.settle();
    }

    /** The social card the app shows, its view. */
    static View card(FragmentActivity activity) {
        DialogFragment card = dialog(activity, "social_card");
        assertNotNull("the social card", card);
        // The decor view of the card's dialog window, so texts and findViewById search the whole
        // card.
        return card.getDialog().getWindow().getDecorView();
    }

    static PopupWindow popup() {
        // The popup most recently shown in the application, as recorded by Robolectric.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Only VISIBLE TextViews count, in view-tree order, so hidden labels such as a zero like
        // count give no entry.
        for (View view : views(root, v -> v instanceof TextView && v.getVisibility() == View.VISIBLE)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** A call to the stand-in as another client (a GET), its JSON reply. */
    static JsonObject ask(String call) throws IOException {
        // Makes a GET to the test server's URL for the call and reads the whole reply as UTF-8
        // JSON; I/O errors propagate, and a reply that isn't a JSON object makes getAsJsonObject
        // throw.
        return JsonParser.parseString(new String(new URL(serverUrl(call)).openStream().readAllBytes(), UTF_8)).getAsJsonObject();
    }

    /** A finger's tap on the middle of the view, given to the item view that holds it, as the screen does. */
    static void touch(View item, View view) {
        // The view's drawing rect is moved into the item's coordinates;
        // offsetDescendantRectToMyCoords requires the view to be a descendant of the item.
        Rect area = new Rect();
        view.getDrawingRect(area);
        ((ViewGroup) item).offsetDescendantRectToMyCoords(view, area);
        long t = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later, at the view's center are given to the item, not the view, so
        // the item's own touch handling decides what was hit.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
        SectionTest.settle();
    }

    /** Posts show the small row (the source's title, one flip button); statuses the tablet row (author, time), a tap on it opens the social card. */
    @Test
    public void postsShowTheSmallRowAndStatusesTheTabletRow() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        // news-1 is a post, so it shows the small row with the source's title.
        AttributionSmall post = (AttributionSmall) views(itemView(activity, "news-1"), v -> v instanceof Attribution).get(0);
        assertEquals("City council approves new transit plan", ((TextView) post.findViewById(R.id.attribution_title)).getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.service).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.topic_tag).getVisibility());
        assertEquals("a page bound twice keeps one flip button", 1, buttons(post).size());
        View status = itemView(activity, "news-7");
        AttributionTablet row = (AttributionTablet) views(status, v -> v instanceof Attribution).get(0);
        // The tablet row shows the author and a relative time made by the same DateUtil call the
        // app uses.
        assertEquals(List.of("Ben Okafor", DateUtil.getRelativeTime(activity, 1699978400 * 1000L).toString()), texts(row));
        // A touch, not performClick, so the tap goes through the item view's dispatch to open the
        // social card.
        touch(status, row);
        assertTrue(texts(card(activity)).contains("Thanks for the update, crews."));
        // On a tablet no phone row appears anywhere in the window.
        assertTrue(views(activity.getWindow().getDecorView(), v -> v instanceof AttributionPhone).isEmpty());
    }

    /** A status's social card lists its comments; the user adds, flags and removes comments. */
    @Test
    public void socialCardListsAddsFlagsAndRemovesComments() throws IOException {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        String uid = FlipboardManager.instance.getUser().uid;
        // A click on a status item opens its social card with its comments listed.
        itemView(activity, "news-7").performClick();
        SectionTest.settle();
        View card = card(activity);
        CommentaryList list = (CommentaryList) card.findViewById(R.id.social_card_comments);
        assertTrue(texts(list).containsAll(List.of("Lena Fischer", "The 12 was forty minutes late this morning.", "Thanks for the update, crews.", "Still waiting at Elm Street.")));

        ((EditText) card.findViewById(R.id.social_card_compose)).setText("My bus came at last.");
        // Sending adds the comment to the list and to the server, and clears the compose box.
        card.findViewById(R.id.social_card_send).performClick();
        SectionTest.settle();
        assertTrue(texts(list).contains("My bus came at last."));
        assertTrue(TestFlipboardApplication.server.itemActions.comments("news-7").contains("My bus came at last."));
        assertEquals("", ((EditText) card.findViewById(R.id.social_card_compose)).getText().toString());

        // seed-5 is another author's comment, so its menu holds only "flag".
        ContextMenuBuilder menu = commentMenu(list.findViewWithTag("seed-5"));
        assertEquals(1, menu.size());
        assertEquals(app().getString(R.string.flag_comment_button), menu.getItem(0).getTitle().toString());
        pick(menu, 0);
        // Flagging removes every comment by that author from the list, and the server no longer
        // returns the author to this user.
        confirm(activity, "flag");
        assertFalse(texts(list).contains("The 12 was forty minutes late this morning."));
        assertFalse("all of the author's comments go", texts(list).contains("Still waiting at Elm Street."));
        assertFalse(ask("social?userid=" + uid + "&itemid=news-7").toString().contains("Lena Fischer"));

        // The last row is the user's own comment; its menu has remove at index 1.
        menu = commentMenu(list.getChildAt(list.getChildCount() - 1));
        assertEquals(app().getString(R.string.remove_button), menu.getItem(1).getTitle().toString());
        pick(menu, 1);
        confirm(activity, "remove_comment");
        assertFalse(texts(list).contains("My bus came at last."));
        assertFalse(TestFlipboardApplication.server.itemActions.comments("news-7").contains("My bus came at last."));
    }

    /** With no magazine the flip button sends the item's link; with one, the item is flipped into it. */
    @Test
    public void flipButtonSharesTheLinkOrFlipsIntoAMagazine() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        // The count is read first, so the check expects exactly one more share whatever earlier
        // tests did.
        int shares = TestFlipboardApplication.server.itemActions.shares("news-1");
        buttons(itemView(activity, "news-1")).get(0).performClick();
        SectionTest.settle();
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT; it carries the item's
        // link as text and its title as subject.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/news/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("City council approves new transit plan", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(shares + 1, TestFlipboardApplication.server.itemActions.shares("news-1"));

        // With a magazine, the flip button shows the "share" list instead: entry 0 flips into the
        // magazine, entry 1 shares the link.
        giveMagazine(user);
        Magazine keep = user.getMagazines().get(0);
        buttons(itemView(activity, "news-2")).get(0).performClick();
        SectionTest.settle();
        AlertDialog share = shown(activity, "share");
        assertEquals(app().getString(R.string.share_link), share.getListView().getAdapter().getItem(1).toString());
        pick(share, 0);
        assertTrue(FlipboardManager.instance.prefs.getBoolean("hasFlippedIntoMagazine", false));
        // Opening the magazine shows the flipped item first, on page 0.
        SectionFragment magazine = SectionTest.fragment(openLoaded(keep.remoteid, keep.title));
        assertEquals("news-2", magazine.getSection().getItems().get(0).id);
        assertEquals(0, SectionTest.pageOf(magazine, "news-2"));
    }

    /** The item menu shows and follows the author. */
    @Test
    public void itemMenuShowsAndFollowsTheAuthor() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        List<Object> heard = new ArrayList<>();
        // Collects the data of every FOLLOWING_CHANGED event, so the test can check that exactly
        // one event came, carrying the followed item.
        user.addObserver((sender, event, data) -> {
            if (event == FlipboardEvent.FOLLOWING_CHANGED) {
                heard.add(data);
            }
        });
        View post = itemView(activity, "news-8");
        longPress(post);
        AlertDialog menu = shown(activity, "item_menu");
        // The item menu has four entries, used here as 0 show author, 1 follow, 2 report and 3
        // mute.
        assertEquals(4, menu.getListView().getCount());
        assertEquals("Follow Ana Ruiz", menu.getListView().getAdapter().getItem(1).toString());
        // Follow first asks for confirmation in a "follow" dialog.
        pick(menu, 1);
        assertTrue(screen(activity).contains("Follow Ana Ruiz?"));
        confirm(activity, "follow");
        assertTrue(TestFlipboardApplication.server.itemActions.isFollowing(user.uid, "flipboard", "ana"));
        assertEquals(List.of(SectionTest.fragment(activity).getSection().findItem("news-8")), heard);
        assertEquals("the refreshed page keeps one flip button", 1, buttons(post).size());

        longPress(post);
        // Entry 0 opens the author's section, records "itemMenu" as the discovery source, and
        // caches the section on the user.
        pick(shown(activity, "item_menu"), 0);
        Intent author = nextStarted();
        assertEquals("auth/flipboard/ana", author.getStringExtra("sid"));
        assertEquals("itemMenu", author.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        assertNotNull(user.findSection("auth/flipboard/ana"));
    }

    /** A status tagged with a topic shows its author, not the topic. */
    @Test
    public void showAuthorOfAStatusTaggedWithATopicOpensTheAuthor() {
        SectionTest.openFirstSection();
        SectionTabletActivity activity = openLoaded("topic/community", "Community");
        longPress(itemView(activity, "community-1"));
        clearStarted();
        // The status is tagged with a topic, but entry 0 still opens its author's section.
        pick(shown(activity, "item_menu"), 0);
        assertEquals("auth/social/mia", nextStarted().getStringExtra("sid"));
    }

    /** Muting the author puts it in the user state, synced; reporting it takes the item out of the feed; reopened, neither shows. */
    @Test
    public void itemMenuReportsOrMutesTheAuthor() throws IOException {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        longPress(itemView(activity, "news-7"));
        // Entry 3 mutes the author; the mute is kept per section, here topic/news.
        pick(shown(activity, "item_menu"), 3);
        FeedItem ben = SectionTest.fragment(activity).getSection().findItem("news-7");
        assertTrue(user.isItemMuted(ben, "topic/news"));
        // After a sync is scheduled, waitFor polls the server's user state until the muted
        // username shows up; the IOException is wrapped because the lambda can't throw a checked
        // exception.
        user.scheduleSyncSoon();
        waitFor("the synced user state", () -> {
            try {
                return ask("userSync?userid=" + user.uid + "&revision=0").toString().contains("\"ben\"");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        longPress(itemView(activity, "news-13"));
        // Entry 2 reports the author; the report message is shown, and confirming sends it.
        pick(shown(activity, "item_menu"), 2);
        assertTrue(screen(activity).contains(app().getString(R.string.report_user_message)));
        confirm(activity, "");
        // The server must hold exactly one report, whose body names the section, item, author and
        // service.
        assertEquals(List.of("{\"type\":\"reportUser\",\"sectionid\":\"topic/news\",\"itemid\":\"news-13\",\"authorUsername\":\"ana\",\"service\":\"social\"}"),
                TestFlipboardApplication.server.itemActions.reports(user.uid));
        // A report finishes the screen and starts it again; in the restarted section neither the
        // reported item nor the muted author's item is on any page.
        assertTrue(activity.isFinishing());
        SectionFragment again = SectionTest.fragment(start(nextStarted()));
        assertNull(again.getSection().findItem("news-13"));
        assertEquals(-1, SectionTest.pageOf(again, "news-13"));
        assertEquals(-1, SectionTest.pageOf(again, "news-7"));
    }

    /** With topic tags on, a row's tag opens its topic's section, cached for the user. */
    @Test
    public void topicTagOpensItsSectionAddedToTheUser() {
        SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        // With topic tags off by default, the tag view is GONE.
        View untagged = itemView(openLoaded("topic/community", "Community"), "community-2");
        assertEquals(View.GONE, untagged.findViewById(R.id.topic_tag).getVisibility());
        // commit writes synchronously, so the screen opened next reads the enabled setting.
        app().getSharedPreferences("flipboard_settings", 0).edit().putBoolean("enable_topic_tags", true).commit();
        // The section is reopened from the user's cached copy so its rows are bound again with
        // tags on.
        TextView tag = (TextView) itemView(SectionTest.openSection(user.findSection("topic/community")), "community-2").findViewById(R.id.topic_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals("Science", tag.getText().toString());
        assertNull(user.findSection("topic/science"));
        clearStarted();
        tag.performClick();
        Intent topic = nextStarted();
        assertEquals("topic/science", topic.getStringExtra("sid"));
        assertEquals("sectionLink", topic.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        assertNotNull(user.findSection("topic/science"));
    }

    /** Error paths: offline, comments, follows and flips fail with a word to the user. */
    @Test
    public void offlineActionsFailWithAWordToTheUser() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        // With a magazine, the flip opens the share list, so a failing flip can be tried.
        giveMagazine(FlipboardManager.instance.getUser());
        // The flip button is taken while news-14's page is shown; itemView is called again later
        // to bring it back before the click.
        View flip = buttons(itemView(activity, "news-14")).get(0);
        View status = itemView(activity, "news-13");
        status.performClick();
        SectionTest.settle();
        View card = card(activity);
        setOnline(false);
        ((EditText) card.findViewById(R.id.social_card_compose)).setText("Offline words.");
        card.findViewById(R.id.social_card_send).performClick();
        SectionTest.settle();
        // The failed comment shows a toast, is not listed, and stays in the compose box.
        assertEquals(format(R.string.action_failed_format, R.string.comment_button), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(card.findViewById(R.id.social_card_comments)).contains("Offline words."));
        assertEquals("Offline words.", ((EditText) card.findViewById(R.id.social_card_compose)).getText().toString());
        // The card is dismissed before the long press so the item menu can open on the section
        // screen.
        dialog(activity, "social_card").dismiss();
        longPress(status);
        pick(shown(activity, "item_menu"), 1);
        confirm(activity, "follow");
        // A follow that fails offline shows an "error" dialog instead of a toast.
        assertTrue(screen(activity).contains(app().getString(R.string.follow_failed_offline_message)));
        shown(activity, "error").dismiss();
        itemView(activity, "news-14");
        flip.performClick();
        SectionTest.settle();
        pick(shown(activity, "share"), 0);
        // The failed flip shows a toast and leaves the first-flip preference unset.
        assertEquals(format(R.string.action_failed_format, R.string.flip_button), ShadowToast.getTextOfLatestToast());
        assertFalse(FlipboardManager.instance.prefs.getBoolean("hasFlippedIntoMagazine", false));
        setOnline(true);
    }

    /** Error paths: refused removals, follows and flips say why. */
    @Test
    public void refusedActionsSayWhy() throws IOException {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        giveMagazine(user);
        View status = itemView(activity, "news-13");
        status.performClick();
        SectionTest.settle();
        View card = card(activity);
        CommentaryList list = (CommentaryList) card.findViewById(R.id.social_card_comments);
        ((EditText) card.findViewById(R.id.social_card_compose)).setText("Lovely light.");
        card.findViewById(R.id.social_card_send).performClick();
        SectionTest.settle();
        // The new comment's row tag is its comment id, used to remove it from the server directly.
        Object mine = list.getChildAt(list.getChildCount() - 1).getTag();
        // The user's other device removes the comment first.
        assertTrue(ask("removeComment?userid=" + user.uid + "&itemid=news-13&commentid=" + mine).get("success").getAsBoolean());
        pick(commentMenu(list.findViewWithTag(mine)), 1);
        confirm(activity, "remove_comment");
        assertEquals(format(R.string.action_failed_format, R.string.remove_button), ShadowToast.getTextOfLatestToast());
        dialog(activity, "social_card").dismiss();
        // The first follow succeeds; the second is refused because the user already follows the
        // author.
        for (int i = 0; i < 2; i++) {
            longPress(status);
            pick(shown(activity, "item_menu"), 1);
            confirm(activity, "follow");
        }
        assertTrue(screen(activity).contains(app().getString(R.string.already_following_message)));
        shown(activity, "error").dismiss();
        // Clearing old toasts makes the first, successful flip show none; the second flip of the
        // same item into the same magazine is refused with a toast.
        ShadowToast.reset();
        for (int i = 0; i < 2; i++) {
            buttons(itemView(activity, "news-14")).get(0).performClick();
            SectionTest.settle();
            pick(shown(activity, "share"), 0);
            assertEquals(i == 0 ? null : format(R.string.action_failed_format, R.string.flip_button), ShadowToast.getTextOfLatestToast());
        }
    }

    static void giveMagazine(User user) {
        // The magazine's remote id is built from the user's uid; the user's magazine list is
        // replaced by a mutable list holding only this one.
        Magazine keep = new Magazine();
        keep.remoteid = "magazine/" + user.uid + "/keep";
        keep.title = "Keep";
        user.setMagazines(new ArrayList<>(List.of(keep)));
    }

    /** Logged out: a comment's author popover opens the author. */
    @Test
    public void loggedOutAuthorPopoverOpensTheAuthor() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        itemView(activity, "news-7").performClick();
        SectionTest.settle();
        CommentaryList list = (CommentaryList) card(activity).findViewById(R.id.social_card_comments);
        // The card is opened while logged in, then the user is swapped for a default, logged-out
        // one before the avatar tap.
        FlipboardManager.instance.createDefaultUser();
        list.findViewWithTag("seed-6").findViewById(R.id.comment_avatar).performClick();
        ViewGroup popover = (ViewGroup) popup().getContentView();
        assertEquals("Omar Haddad", ((TextView) popover.getChildAt(0)).getText().toString());
        clearStarted();
        // Tapping the name closes the popover and opens the comment author's section.
        popover.getChildAt(0).performClick();
        assertFalse(popup().isShowing());
        assertEquals("auth/user/2002", nextStarted().getStringExtra("sid"));
    }

    static String format(int format, int word) {
        // Replaces the literal "%s" with the word's string, so it only matches formats that use a
        // plain %s; a format "X %s" with word "Y" gives "X Y".
        return app().getString(format).replace("%s", app().getString(word));
    }
}
