/*
 * Drives the section screen through Robolectric in a large landscape tablet configuration,
 * checking what each menu item, dialog and invite path starts, shows or changes for the user and
 * on the test server. Each test first calls openFirstSection, then opens a section, acts through
 * select or a direct click, and then uses settle or waitFor before asserting on started intents,
 * dialogs found by fragment tag, toasts and the user's sections. The static helpers at the top
 * build magazines and invite tokens on the server, open a section with its first fetch held until
 * its screen exists, and read alert dialogs and share intents. Some tests change shared
 * singletons: developer mode, billing's paid flag, the online state and the default
 * uncaught-exception handler. Those tests reset them in finally blocks so that the change does not
 * carry into later tests.
 */
package flipboard.gui.section;

import static flipboard.gui.section.SectionTest.fragment;
import static flipboard.gui.section.SectionTest.ids;
import static flipboard.gui.section.SectionTest.openFirstSection;
import static flipboard.gui.section.SectionTest.openSection;
import static flipboard.gui.section.SectionTest.settle;
import static flipboard.gui.section.SectionTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import flipboard.AppHarness;
import flipboard.activities.ComposeActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.item.PageboxView;
import flipboard.gui.section.item.LayoutType;
import flipboard.gui.section.item.PostItem;
import flipboard.model.ContributorInvite;
import flipboard.model.FeedItem;
import flipboard.model.UsageSection;
import flipboard.service.BillingService;
import flipboard.service.BuildState;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.LinkifyUtil;

/**
 * The section page's menu, a magazine owner's actions, contributor invites and the
 * section screen's dialogs, each from the launcher on.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class SectionMenuTest extends AppHarness {

    /** The item of the section menu of the page shown. */
    static MenuItem menuItem(SectionTabletActivity activity, int id) {
        SectionFragment f = fragment(activity);
        // The menu is taken from the SectionLayout of the page at the pager's current index, so
        // after a swipe it is the new page's menu. findItem returns null when the id is not in
        // that menu at all. The debug test relies on that null to tell an absent item from a
        // hidden one.
        return ((SectionLayout) f.pagerView.getPageView(f.pagerView.getCurrentIndex())).menu.findItem(id);
    }

    /** Picks the item of the page's menu as the user does: its button in the page's bar, else its row in the bar's overflow. */
    static void select(SectionTabletActivity activity, int id) {
        SectionFragment f = fragment(activity);
        // Each page has its own action bar, so the button is looked up on the bar of the page the
        // user is looking at.
        FLActionBar bar = ((SectionLayout) f.pagerView.getPageView(f.pagerView.getCurrentIndex())).actionBar;
        View button = bar.findViewById(id);
        // A button that is missing or not shown falls back to the overflow, which is searched by
        // the item's title. The id must therefore be in the current page's menu, or menuItem
        // returns null and getTitle throws.
        if (button != null && button.isShown()) {
            button.performClick();
        } else {
            OtherScreensTest.menu(bar, menuItem(activity, id).getTitle().toString());
        }
        // Settling here lets whatever the click queued run before the caller asserts on its
        // effects.
        settle();
    }

    /** A section the user doesn't have, known to the app as the app's section links make it. */
    static Section2 linkedSection(String remoteId, String title) {
        Section2 section = new Section2(remoteId, title, "flipboard", null, false);
        // The section is added as pending rather than as a user section, so isUserSection stays
        // false until the add item is picked, as the first test checks.
        user().addPendingSection(section);
        return section;
    }

    /** Opens the section, its first fetch answered only once its screen is shown. */
    static SectionTabletActivity openUnloaded(Section2 section) {
        // The latch is counted down only after the main looper has idled. This way the activity
        // builds its screen against a section with no items, and the feed arrives afterwards,
        // which is the order the owner-menu tests need.
        CountDownLatch held = holdBackground();
        Bundle usage = new Bundle();
        // This usage bundle, with source sectionItem, is passed to getLaunchIntent together with
        // the application.
        usage.putString("source", "sectionItem");
        SectionTabletActivity activity = start(section.getLaunchIntent(app(), usage));
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        settle();
        return activity;
    }

    /**
     * Makes a magazine on the server stand-in (owner, contributors and followers by uid; items by
     * id) with a cover item in front, and returns its id.
     */
    static String magazine(String owner, String slug, String title, String contributors, String followers, String itemIds) {
        // The id has the form magazine/owner/slug. For example, owner 1001 and slug weekend-reads
        // give magazine/1001/weekend-reads, the id the share test opens.
        String id = "magazine/" + owner + "/" + slug;
        // The JSON is built by joining strings, so every argument must already be valid inside it.
        // contributors, followers and itemIds must be comma-separated quoted values such as
        // "\"1003\", \"1004\"", or empty for an empty array.
        TestFlipboardApplication.server.addMagazine(id, "{\"title\": \"" + title + "\", \"description\": \"A test's magazine.\", \"owner\": \""
                + owner + "\", \"contributors\": [" + contributors + "], \"followers\": [" + followers + "], \"charges\": [], \"itemIds\": [" + itemIds + "]}");
        // The cover is a refresh item, with id slug-cover, wrapping one status item with id
        // slug-welcome. The test for a magazine without a cover builds its magazine directly
        // instead of calling this.
        TestFlipboardApplication.server.addItem(id, "{\"type\": \"refresh\", \"id\": \"" + slug + "-cover\", \"items\": [{\"type\": \"status\", \"service\": \"flipboard\", \"id\": \""
                + slug + "-welcome\", \"text\": \"Welcome to " + title + "\"}]}");
        return id;
    }

    /** The dialog shown under the tag, as an alert dialog. */
    static AlertDialog alert(SectionTabletActivity activity, String tag) {
        // Asserting first turns a missing dialog into a failure that names the tag, rather than a
        // NullPointerException from getDialog.
        assertNotNull(tag + " is shown", dialog(activity, tag));
        return (AlertDialog) dialog(activity, tag).getDialog();
    }

    /** The text a share sheet the app started hands on. */
    static String sharedText(Intent chooser) {
        // The send intent arrives wrapped in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT. Both actions are checked before the text is read.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Asks the server stand-in, as the magazine's owner, for an invite to contribute (to the recipient's uid, or none); returns its token. */
    static String inviteAsOwner(String owner, String magazineId, String recipient) throws IOException, InterruptedException {
        // A real HTTP POST goes to serverUrl with the owner's uid in the query string and the
        // magazine id as sectionid. When recipient is null, the recipient field is left out of the
        // body entirely.
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(serverUrl("inviteContributor?userid=" + owner)))
                .POST(HttpRequest.BodyPublishers.ofString("{\"sectionid\": \"" + magazineId + "\", \"invite\": true"
                        + (recipient != null ? ", \"recipient\": \"" + recipient + "\"" : "") + "}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // The reply must hold a meta object with a permalink string. Gson throws on any other
        // shape.
        String link = com.google.gson.JsonParser.parseString(reply.body()).getAsJsonObject().getAsJsonObject("meta").get("permalink").getAsString();
        // The token is the first match of token=invite- followed by digits. For example, a
        // permalink ending in &token=invite-12 gives invite-12. On a miss, the assertion message
        // shows the whole link.
        Matcher token = Pattern.compile("token=(invite-\\d+)").matcher(link);
        assertTrue(link, token.find());
        return token.group(1);
    }

    /**
     * Builds the invite model that ACCEPT_INVITE notifications carry, with only the magazine id,
     * the token and the title set.
     */
    static ContributorInvite invite(String magazineId, String token, String title) {
        ContributorInvite invite = new ContributorInvite();
        invite.remoteId = magazineId;
        invite.inviteToken = token;
        invite.title = title;
        return invite;
    }

    /** Gives the user the app's own account, as signing up does. */
    static void signUp() {
        // The account's service is flipboard and its user id is the current user's uid, which is
        // what makes hasNoFlipboardAccount turn false. idleBackground runs before that check.
        UsageSection account = new UsageSection();
        account.service = "flipboard";
        account.userId = user().uid;
        user().addAccount(new Account(account));
        idleBackground();
        assertFalse(user().hasNoFlipboardAccount());
    }

    /** The bar's buttons are as tall as the bar; the masthead item goes back to the first page; add puts the section in the user's sections and on the server. */
    @Test
    public void mastheadGoesToTheFirstPageAndAddSavesTheSection() {
        SectionTabletActivity first = openFirstSection();
        SectionFragment f = fragment(first);
        // Swiping forward first moves the pager off page 0. Otherwise the masthead check would
        // pass without the item doing anything.
        swipe(f, true);
        // The buttons on the bar's action side take the bar's full height.
        FLActionBar bar = ((SectionLayout) f.pagerView.getPageView(f.pagerView.getCurrentIndex())).actionBar;
        // The search button is compared with the bar of the current page, after the swipe.
        assertEquals(bar.getHeight(), bar.findViewById(R.id.menu_search).getHeight());
        select(first, R.id.menu_masthead);
        assertEquals(0, f.pagerView.getCurrentIndex());

        // linkedSection leaves the section unsaved, so the add item is the only thing that can
        // make isUserSection true.
        Section2 sports = linkedSection("topic/sports", "Sports");
        SectionTabletActivity activity = openSection(sports);
        assertFalse(sports.isUserSection());
        select(activity, R.id.menu_add_section);
        assertEquals(app().getString(R.string.you_have_saved_this_meta_article_generic), ShadowToast.getTextOfLatestToast());
        assertTrue(sports.isUserSection());
        // The add item stays visible after the section has been saved.
        assertTrue(menuItem(activity, R.id.menu_add_section).isVisible());
        // The uid is read before the lambda. waitFor polls the server's section ids until
        // topic/sports appears, so the save is allowed to reach the server some time after the
        // toast.
        String uid = user().uid;
        waitFor("the user state on the server", () -> TestFlipboardApplication.server.getSectionIds(uid).contains("topic/sports"));
    }

    /** A post written in the compose screen reaches the server and shows in the section after a refresh. */
    @Test
    public void composedPostShowsInTheSectionAfterARefresh() {
        openFirstSection();
        // The current user owns this magazine, which is what puts compose in its menu. The test of
        // another user's magazine checks that compose is hidden there. The magazine's only item is
        // deals-1.
        String id = magazine(user().uid, "compose-notes", "Compose Notes", "", "", "\"deals-1\"");
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "Compose Notes"));
        // Clearing the record of started activities makes nextStarted return the compose intent
        // rather than the intent that opened the section.
        clearStarted();
        select(activity, R.id.menu_compose);
        Intent compose = nextStarted();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(id, compose.getStringExtra("extra_section_id"));
        ComposeActivity screen = start(compose);
        ((EditText) views(screen.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Notes from the harbour");
        views(screen.getWindow().getDecorView(), v -> v instanceof android.widget.Button).get(0).performClick();
        settle();
        // A post that succeeds finishes the compose screen with RESULT_OK. The offline test checks
        // that the screen stays open instead.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SectionFragment f = fragment(activity);
        // The section does not show the post until it is fetched again. After the refetch, the new
        // post is item 0.
        f.refetch();
        settle();
        FeedItem post = f.getSection().getItems().get(0);
        assertEquals("Notes from the harbour", post.text);
        // pageOf gives the index of the page holding the post, and that page must come after page
        // 0.
        int page = SectionTest.pageOf(f, post.id);
        assertTrue(page > 0);
        // The post's text must also be drawn in a TextView on that page, not only be present in
        // the model.
        assertTrue(views(f.pagerView.getPageView(page), v -> v instanceof TextView
                && "Notes from the harbour".equals(((TextView) v).getText().toString())).size() > 0);
    }

    /** View cart opens the section's buy URL. */
    @Test
    public void viewCartOpensTheBuyUrl() {
        openFirstSection();
        SectionTabletActivity activity = openSection(linkedSection("topic/deals", "Deals"));
        clearStarted();
        // The VIEW intent's data must equal the buy URL that the server gives topic/deals.
        select(activity, R.id.menu_view_cart);
        Intent cart = nextStarted();
        assertEquals(Intent.ACTION_VIEW, cart.getAction());
        assertEquals("https://shop.example.com/deals/cart", cart.getDataString());
    }

    /** Subscribe goes to billing, which answers unpaid: nothing is unlocked; a product paid already is said so. */
    @Test
    public void subscribeAnswersUnpaidUnlessATestPaid() {
        SectionTabletActivity activity = openFirstSection();
        // Billing answers that the product is unpaid by default. The answer shows as a message
        // dialog, and isPaid stays false.
        select(activity, R.id.menu_subscribe);
        assertTrue(screen(activity).contains(app().getString(R.string.subscription_unpaid_message)));
        assertFalse(BillingService.instance.isPaid("flipboard"));
        // The first message is dismissed so that the screen text read next comes from the second
        // answer only.
        dialog(activity, "message").dismiss();
        // The paid flag lives on the BillingService singleton, so the finally block clears it
        // again even if the assertion fails.
        BillingService.instance.setPaid("flipboard", true);
        try {
            select(activity, R.id.menu_subscribe);
            assertTrue(screen(activity).contains(app().getString(R.string.subscription_already_message)));
        } finally {
            BillingService.instance.setPaid("flipboard", false);
        }
    }

    /** Invite asks the server for an invite under the progress dialog and shares its link; follow opens the followers. */
    @Test
    public void inviteSharesTheLinkAndFollowOpensTheFollowers() {
        openFirstSection();
        // This magazine has one contributor, three followers and two items. Having followers is
        // what makes the follow item visible.
        String id = magazine(user().uid, "harbour-notes", "Harbour Notes", "\"1003\"", "\"2002\", \"2003\", \"1004\"", "\"world-1\", \"deals-1\"");
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "Harbour Notes"));
        clearStarted();
        // The menu callback is called directly and only the main looper is idled, because select
        // ends with settle. That keeps the invite request held, so the loading dialog can be seen
        // while it waits.
        CountDownLatch held = holdBackground();
        activity.onOptionsItemSelected(menuItem(activity, R.id.menu_invite_contributors));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(activity, "loading"));
        held.countDown();
        settle();
        // Once the held request is answered, the loading dialog is gone and a share chooser has
        // been started.
        assertNull(dialog(activity, "loading"));
        String shared = sharedText(nextStarted());
        // The shared text must hold the quoted title and an invite link carrying the section id
        // and a token.
        assertTrue(shared, shared.contains("\"Harbour Notes\"") && shared.contains("invite?sectionid=") && shared.contains("token=invite-"));

        select(activity, R.id.menu_follow);
        Intent followers = nextStarted();
        assertEquals(SectionTabletActivity.class.getName(), followers.getComponent().getClassName());
        // The followers screen is another SectionTabletActivity. Its section id is the magazine id
        // followed by /followers, and it is opened with source sectionLink.
        assertEquals(id + "/followers", followers.getStringExtra("sid"));
        assertEquals("sectionLink", followers.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        SectionTabletActivity followersScreen = start(followers);
        settle();
        assertFalse(followersScreen.isFinishing());
        String shown = screen(followersScreen);
        // The followers section is titled from the magazine's title and lists the followers'
        // names. Follower 1004's item lands on a page after page 0.
        assertTrue(shown, shown.contains("Followers of Harbour Notes") && shown.contains("User 2002"));
        assertTrue(SectionTest.pageOf(fragment(followersScreen), "follower-1004") > 0);
    }

    /** The contributors dialog lists the magazine's contributors; a tap removes one on the server. */
    @Test
    public void contributorsDialogListsAndRemovesContributors() {
        openFirstSection();
        // This magazine has two contributors. Their rows come back in the server's order, as the
        // next assertions check.
        String id = magazine(user().uid, "field-guide", "Field Guide", "\"1003\", \"1004\"", "", "\"world-1\", \"deals-1\"");
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "Field Guide"));
        select(activity, R.id.menu_add_section);
        select(activity, R.id.menu_view_contributors);
        EditContributorsDialog contributors = (EditContributorsDialog) dialog(activity, "edit_contributors");
        assertNotNull(contributors);
        ListView list = (ListView) views(contributors.getDialog().getWindow().getDecorView(), v -> v instanceof ListView).get(0);
        assertEquals(2, list.getCount());
        assertEquals("Jo Park", list.getAdapter().getItem(0));
        assertEquals("Lee Chen", list.getAdapter().getItem(1));
        // Tapping row 0 removes the first contributor on the server. The list then drops to one
        // row, and the remaining contributor moves to row 0.
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals(1, list.getCount());
        assertEquals("Lee Chen", list.getAdapter().getItem(0));
        contributors.dismiss();
        settle();
        assertNull(dialog(activity, "edit_contributors"));
        // The section's own contributors change only after the magazine is refreshed from the
        // server, so waitFor polls until exactly one is left.
        waitFor("the magazine refreshed from the server", () -> fragment(activity).getSection().contributors.size() == 1);
    }

    /** Share hands on the magazine's link, copy link puts it on the clipboard, charges lists the server's charges with their prices. */
    @Test
    public void shareCopyLinkAndChargesOfAMagazine() {
        openFirstSection();
        String id = "magazine/1001/weekend-reads";
        SectionTabletActivity activity = openSection(linkedSection(id, "Weekend Reads"));
        // The expected link URL-encodes the id, so its slashes become %2F:
        // magazine/1001/weekend-reads becomes magazine%2F1001%2Fweekend-reads. Share and copy link
        // must both produce exactly this.
        String link = FlipboardManager.instance.resolveUrl("sectionLink?sectionid=" + android.net.Uri.encode(id));
        clearStarted();
        select(activity, R.id.menu_share_section);
        assertEquals(link, sharedText(nextStarted()));
        select(activity, R.id.menu_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the link in the first item of the clipboard's primary clip.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        select(activity, R.id.menu_charges);
        AlertDialog charges = alert(activity, "charges");
        // Each row of the charges dialog is the charge name, two spaces, then its price, in the
        // server's order.
        assertEquals(2, charges.getListView().getCount());
        assertEquals("Monthly subscription  $1.99", charges.getListView().getItemAtPosition(0));
        assertEquals("Yearly subscription  $19.99", charges.getListView().getItemAtPosition(1));
    }

    /** In debug mode the menu picks the section's prominence, relaunching it on a change, and puts fake items in front. */
    @Test
    public void debugItemsPickTheProminenceAndPutFakeItemsInFront() {
        SectionTabletActivity first = openFirstSection();
        // Outside developer mode, item 34235 is missing from the menu altogether, not just hidden.
        assertNull(menuItem(first, 34235));
        // Developer mode is a singleton flag, so the finally block turns it off again. The menu
        // checked next belongs to a section opened after the switch.
        FlipboardManager.instance.developerMode = true;
        try {
            SectionTabletActivity activity = openSection(user().findSection("topic/travel"));
            assertNotNull(menuItem(activity, 34235));
            clearStarted();
            // Item 34234 starts SettingsDensityActivity with the section id in sid.
            select(activity, 34234);
            Intent density = nextStarted();
            assertEquals(SettingsDensityActivity.class.getName(), density.getComponent().getClassName());
            assertEquals("topic/travel", density.getStringExtra("sid"));
            SettingsDensityActivity picker = start(density);
            ListView list = (ListView) views(picker.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
            // Picking row 3 finishes the picker with RESULT_OK, and that result sets the override
            // to high, as asserted below.
            list.performItemClick(null, 3, 3);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // Robolectric does not pass results back on its own, so the picker's result intent is
            // handed to the section screen explicitly.
            shadowOf(activity).receiveResult(density, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            settle();
            assertEquals("high", user().findSection("topic/travel").getProminenceOverride());
            Intent relaunched = nextStarted();
            assertEquals("topic/travel", relaunched.getStringExtra("sid"));
            assertEquals("prominenceOverride", relaunched.getBundleExtra("extra_content_discovery_from_source").getString("source"));
            // After a change, the screen relaunches the section with source prominenceOverride and
            // finishes itself.
            assertTrue(activity.isFinishing());

            SectionTabletActivity again = openSection(user().findSection("topic/travel"));
            SectionFragment f = fragment(again);
            select(again, 34235);
            // The fake items appear only after the main looper's clock has moved on by 2500 ms,
            // which lets delayed work posted by the pick run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            settle();
            FeedItem front = f.groups.get(0).items.get(0);
            assertEquals("fake-synthetic", front.service);
            // The front item of group 0 is marked with service fake-synthetic, and its id ends
            // with item 1.
            assertTrue(front.id, front.id.endsWith("item 1"));
        } finally {
            FlipboardManager.instance.developerMode = false;
        }
    }

    /** The section title opens the subsection picker, which lists the service's subsections; a pick opens it. */
    @Test
    public void subsectionPickerOpensThePickedSubsection() {
        openFirstSection();
        SectionTabletActivity activity = openSection(linkedSection("topic/world", "World"));
        clearStarted();
        // The title button lives on page 0, where the section was opened.
        fragment(activity).pagerView.getPageView(0).findViewById(R.id.section_title_button).performClick();
        Intent pick = nextStarted();
        assertEquals(SubsectionActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("flipboard", pick.getStringExtra(SubsectionActivity.EXTRA_SERVICE));
        assertEquals("topic/world", pick.getStringExtra(SubsectionActivity.EXTRA_SECTION_ID));
        SubsectionActivity picker = start(pick);
        settle();
        ListView list = (ListView) views(picker.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
        // The flipboard service lists nine subsections. The checked row is the current section,
        // World, and row 4 is Science.
        assertEquals(9, list.getCount());
        assertEquals("World", list.getAdapter().getItem(list.getCheckedItemPosition()));
        assertEquals("Science", list.getAdapter().getItem(4));
        list.performItemClick(null, 4, 4);
        assertTrue(picker.isFinishing());
        // The picker finishes on the tap, and its result is delivered to the section screen
        // explicitly.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        Intent opened = nextStarted();
        assertEquals("topic/science", opened.getStringExtra("sid"));
        Bundle usage = opened.getBundleExtra("extra_content_discovery_from_source");
        // The new launch records the masthead as its source, the picked subsection's group, and
        // the section it was picked from.
        assertEquals("masthead", usage.getString("source"));
        assertEquals("science-and-technology", usage.getString("sectionGroupIdentifier"));
        assertEquals("topic/world", usage.getString("originSectionIdentifier"));
        SectionTabletActivity science = start(opened);
        settle();
        assertFalse(science.isFinishing());
        assertEquals("topic/science", fragment(science).getSection().getRemoteId());
        // A non-empty groups list shows that the science feed loaded on the new screen.
        assertFalse(fragment(science).groups.isEmpty());
    }

    /** The owner of a magazine gets edit, settings, invite and, with followers, follow; a new title shows after the next update. */
    @Test
    public void ownerMenuAndATitleChangedOnTheServer() {
        openFirstSection();
        String id = magazine(user().uid, "river-log", "River Log", "\"1003\"", "\"1004\"", "\"world-1\", \"deals-1\"");
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "River Log"));
        SectionFragment f = fragment(activity);
        // openUnloaded leaves the pager on page 0. Because that page was built before the feed
        // arrived, these checks show that its menu picks up ownership from the loaded feed.
        assertEquals(0, f.pagerView.getCurrentIndex());
        assertTrue(menuItem(activity, R.id.menu_edit_section).isVisible());
        assertTrue(menuItem(activity, R.id.menu_section_settings).isVisible());
        assertTrue(menuItem(activity, R.id.menu_invite_contributors).isVisible());
        assertTrue(menuItem(activity, R.id.menu_follow).isVisible());
        // Contributors listed by uid in the magazine come back in the metadata with their names.
        assertEquals("Jo Park", f.getSection().getMetadata().contributors.get(0).name);
        assertTrue(screen(activity).contains("River Log"));

        // A title changed on the server shows only after the next refetch.
        TestFlipboardApplication.server.setTitle(id, "River Log, Revised");
        f.refetch();
        settle();
        String shown = screen(activity);
        assertTrue(shown, shown.contains("River Log, Revised"));
    }

    /** Without followers the follow item stays hidden; another's magazine shows no owner items, nor compose. */
    @Test
    public void followNeedsFollowersAndOwnerItemsNeedTheOwner() {
        openFirstSection();
        // The user owns this magazine but it has no followers, so edit is shown and follow is not.
        String lonely = magazine(user().uid, "quiet-corner", "Quiet Corner", "", "", "\"world-1\"");
        SectionTabletActivity own = openUnloaded(linkedSection(lonely, "Quiet Corner"));
        assertTrue(menuItem(own, R.id.menu_edit_section).isVisible());
        assertFalse(menuItem(own, R.id.menu_follow).isVisible());
        // This magazine's owner is uid 2001 rather than the current user, so none of the owner
        // items nor compose may be visible.
        String others = magazine("2001", "someone-elses", "Someone Else's", "", "\"1004\"", "\"world-1\"");
        SectionTabletActivity foreign = openUnloaded(linkedSection(others, "Someone Else's"));
        for (int id : new int[]{R.id.menu_edit_section, R.id.menu_section_settings, R.id.menu_invite_contributors, R.id.menu_follow, R.id.menu_compose}) {
            assertFalse(menuItem(foreign, id).isVisible());
        }
    }

    /** The owner's items are on page 0 however it is made: opened again once loaded, and in a magazine without a cover item. */
    @Test
    public void ownerMenuOnASecondOpenAndWithoutACoverItem() {
        openFirstSection();
        Section2 quay = linkedSection(magazine(user().uid, "quay-log", "Quay Log", "", "\"1004\"", "\"world-1\""), "Quay Log");
        // The first open loads the magazine. The openSection call below then opens it again, this
        // time with nothing held back.
        openUnloaded(quay);
        String bare = "magazine/" + user().uid + "/bare-quay";
        // This magazine is built without magazine(), so its feed has no cover item, only the two
        // listed items.
        TestFlipboardApplication.server.addMagazine(bare, "{\"title\": \"Bare Quay\", \"description\": \"No cover.\", \"owner\": \"" + user().uid
                + "\", \"contributors\": [], \"followers\": [\"1004\"], \"charges\": [], \"itemIds\": [\"world-1\", \"deals-1\"]}");
        for (SectionTabletActivity activity : List.of(openSection(quay), openUnloaded(linkedSection(bare, "Bare Quay")))) {
            for (int id : new int[]{R.id.menu_edit_section, R.id.menu_section_settings, R.id.menu_invite_contributors, R.id.menu_follow}) {
                assertTrue(menuItem(activity, id).isVisible());
            }
        }
    }

    /** A section opened by its id alone takes its title and service from its feed: a subsection picked in the masthead, a followers section of one. */
    @Test
    public void sectionsOpenedByIdTakeTheirTitleAndServiceFromTheirFeed() {
        openFirstSection();
        SectionTabletActivity world = openSection(linkedSection("topic/world", "World"));
        clearStarted();
        fragment(world).pagerView.getPageView(0).findViewById(R.id.section_title_button).performClick();
        Intent pick = nextStarted();
        SubsectionActivity picker = start(pick);
        settle();
        ((ListView) views(picker.getWindow().getDecorView(), v -> v instanceof ListView).get(0)).performItemClick(null, 4, 4);
        shadowOf(world).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        SectionTabletActivity science = start(nextStarted());
        settle();
        Section2 picked = fragment(science).getSection();
        // The picked section's id, title and service must all come from its feed, not from the
        // launch.
        assertEquals(List.of("topic/science", "Science", "flipboard"), List.of(picked.getRemoteId(), picked.getTitle(), picked.getService()));
        assertTrue(screen(science).contains("Science"));

        // The followers section of this one-follower magazine must show that follower's name.
        SectionTabletActivity dock = openUnloaded(linkedSection(magazine(user().uid, "lone-dock", "Lone Dock", "", "\"1004\"", "\"world-1\""), "Lone Dock"));
        clearStarted();
        select(dock, R.id.menu_follow);
        SectionTabletActivity followers = start(nextStarted());
        settle();
        assertTrue(screen(followers).contains("Lee Chen"));
    }

    /** An open invite comes with each page of the magazine's feed, and is offered once. */
    @Test
    public void openInviteIsOfferedOnce() throws Exception {
        openFirstSection();
        // The feed here is the four listed items and the cover item that magazine() adds.
        String id = magazine("2001", "jetty", "Jetty", "", "", "\"world-1\", \"deals-1\", \"deals-2\", \"deals-3\"");
        inviteAsOwner("2001", id, user().uid);
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "Jetty"));
        // Five is the four listed items plus the cover item.
        assertEquals(5, fragment(activity).getSection().getItems().size());
        // The user has no flipboard account, so the invite is offered through create_for_invite.
        // Exactly one such fragment exists even though the invite comes with each page of the
        // feed.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> "create_for_invite".equals(f.getTag())).count());
    }

    /** The invite sent to a signed-up user comes with the magazine's feed, is accepted on the server and the accepted dialog shows. */
    @Test
    public void signedUpUsersInviteIsAccepted() throws Exception {
        openFirstSection();
        // Signing up first means the invite is accepted directly instead of asking the user to
        // create an account.
        signUp();
        String id = magazine("2001", "tide-tables", "Tide Tables", "", "", "\"world-1\"");
        inviteAsOwner("2001", id, user().uid);
        SectionTabletActivity activity = openUnloaded(linkedSection(id, "Tide Tables"));
        AlertDialog accepted = alert(activity, "accept_invite");
        // The expected text fills the format's %s with the magazine title.
        assertTrue(screen(activity).contains(app().getString(R.string.invite_accepted_format).replace("%s", "Tide Tables")));
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String uid = user().uid;
        Section2 tideTables = fragment(activity).getSection();
        // The section is refreshed so its contributors are fetched again. waitFor then polls until
        // the user's uid is among them.
        tideTables.refresh(true, null, false, null);
        waitFor("the user among the contributors", () -> tideTables.contributors.stream().anyMatch(contributor -> uid.equals(contributor.userId)));
    }

    /** Accepting an invite: a user not set up goes to first run; an anonymous one is asked to create an account (result 7737); a refused invite says so. */
    @Test
    public void inviteForAUserNotSetUpAnonymousOrRefused() throws Exception {
        SectionTabletActivity activity = openFirstSection();
        String id = magazine("2001", "lighthouses", "Lighthouses", "", "", "\"world-1\"");
        // A null recipient makes the invite request without a recipient field.
        String token = inviteAsOwner("2001", id, null);
        Section2 section = fragment(activity).getSection();
        clearStarted();

        // The user starts with no flipboard account, which leads to the create_for_invite dialog
        // below.
        assertTrue(user().hasNoFlipboardAccount());
        // Notifying ACCEPT_INVITE hands the invite to the section screen directly, without any
        // fetch.
        section.notifyObservers(BuildState.ACCEPT_INVITE, invite(id, token, "Lighthouses"));
        settle();
        AlertDialog create = alert(activity, "create_for_invite");
        assertTrue(screen(activity).contains(app().getString(R.string.createAccountMessage)));
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent signUp = nextStarted();
        assertEquals(CreateAccountActivity.class.getName(), signUp.getComponent().getClassName());
        // The invite travels to the sign-up screen as JSON in extra_invite, and it is parsed back
        // here to check the token.
        ContributorInvite carried = new flipboard.json.JsonParser(signUp.getStringExtra("extra_invite")).readContributorInvite();
        assertEquals(token, carried.inviteToken);
        CreateAccountActivity standIn = start(signUp);
        // The started sign-up screen finishes with RESULT_CANCELED on its own. RESULT_OK with the
        // same extra_invite is then delivered by hand, which leads to the accepted message.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(standIn).getResultCode());
        shadowOf(activity).receiveResult(signUp, Activity.RESULT_OK, new Intent().putExtra("extra_invite", signUp.getStringExtra("extra_invite")));
        settle();
        assertTrue(screen(activity).contains(app().getString(R.string.invite_accepted_format).replace("%s", "Lighthouses")));
        dialog(activity, "accept_invite").dismiss();
        settle();

        signUp();
        // With an account now, the same token is sent again. The server refuses it, and the
        // accept_invite dialog shows the failed title and message.
        section.notifyObservers(BuildState.ACCEPT_INVITE, invite(id, token, "Lighthouses"));
        settle();
        alert(activity, "accept_invite");
        String shown = screen(activity);
        assertTrue(shown, shown.contains(app().getString(R.string.invite_failed_title)) && shown.contains(app().getString(R.string.invite_failed_message)));
        dialog(activity, "accept_invite").dismiss();
        settle();

        // commit writes the preference before the next notification reads it. With do_first_launch
        // set, the invite goes to FirstRunActivity with extra_show_invite_dialog instead, and the
        // section screen finishes.
        FlipboardManager.instance.prefs.edit().putBoolean("do_first_launch", true).commit();
        section.notifyObservers(BuildState.ACCEPT_INVITE, invite(id, token, "Lighthouses"));
        settle();
        Intent firstRun = nextStarted();
        assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());
        assertTrue(firstRun.getBooleanExtra("extra_show_invite_dialog", false));
        assertTrue(activity.isFinishing());
        FirstRunActivity setUp = start(firstRun);
        assertTrue(screen(setUp).contains(app().getString(R.string.accountRequiredMessage)));
    }

    /** A pagebox's section opens from it; a franchise's last page reads on in the franchise's next section. */
    @Test
    public void pageboxAndFranchiseReadMoreOpenTheirSections() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        int page = -1;
        // The loop stops at the first group that has a feedGroup, and that group must sit after
        // page 0.
        for (int i = 0; i < f.groups.size() && page < 0; i++) {
            if (f.groups.get(i).feedGroup != null) {
                page = i;
            }
        }
        assertTrue(page > 0);
        // The cells are the direct children of a PageboxView. Each cell's tag is its FeedItem.
        List<View> cells = views(f.pagerView.getPageView(page), v -> v.getParent() instanceof PageboxView);
        FeedItem science = (FeedItem) cells.get(0).getTag();
        assertEquals("topic/science", science.remoteId);
        clearStarted();
        cells.get(0).performClick();
        Intent opened = nextStarted();
        assertEquals("topic/science", opened.getStringExtra("sid"));
        Bundle usage = opened.getBundleExtra("extra_content_discovery_from_source");
        // A pagebox launch records its source, its presentation style and its section group.
        assertEquals("pagebox", usage.getString("source"));
        assertEquals("list", usage.getString("presentationStyle"));
        assertEquals("news-related", usage.getString("sectionGroupIdentifier"));
        SectionTabletActivity scienceScreen = start(opened);
        settle();
        assertFalse(scienceScreen.isFinishing());
        assertEquals(ids(fragment(scienceScreen).groups.get(0)).get(0), "science-1");

        SectionTabletActivity rivers = openSection(linkedSection("topic/rivers", "Rivers"));
        SectionFragment r = fragment(rivers);
        // Group 1 is page index 1 of a page count of 2, so it is the franchise's last page. Only
        // that page carries the read-more banner, and page 0 has none.
        assertEquals(List.of("rivers-1-1", "rivers-1-2"), ids(r.groups.get(0)));
        assertEquals(1, r.groups.get(1).pageInfo.pageIndex);
        assertEquals(2, r.groups.get(1).pageInfo.pageCount);
        assertNull(r.pagerView.getPageView(0).findViewById(R.id.banner_read_more));
        // The pager is swiped to page 1 first, because isShown is true only for a banner on a
        // visible view.
        swipe(r, true);
        View readMore = r.pagerView.getPageView(1).findViewById(R.id.banner_read_more);
        assertTrue(readMore.isShown());
        clearStarted();
        readMore.performClick();
        Intent next = nextStarted();
        assertEquals("topic/rivers-continued", next.getStringExtra("sid"));
        assertEquals("franchiseReadMore", next.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        // Read-more also adds the next section to the user's known sections before it opens.
        assertNotNull(user().findSection("topic/rivers-continued"));
        SectionTabletActivity continued = start(next);
        settle();
        assertEquals("rivers-continued-1", ids(fragment(continued).groups.get(0)).get(0));
    }

    /** A tap on the counts of an item's social card lists its magazines in a dialog, page by page as the list reaches its footer; a row opens its magazine. */
    @Test
    public void itemsMagazinesListPageByPageAndOpen() {
        openFirstSection();
        SectionTabletActivity activity = openSection(linkedSection("topic/world", "World"));
        FeedItem item = fragment(activity).getSection().findItem("world-2");
        // The first latch holds the request for the first page of magazines while the card is
        // shown, and only the main looper is idled.
        CountDownLatch firstPage = holdBackground();
        LinkifyUtil.showSocialCard(fragment(activity).getView(), fragment(activity).getSection(), null, item);
        shadowOf(Looper.getMainLooper()).idle();
        ItemActionsTest.card(activity).findViewById(R.id.social_card_counts).performClick();
        // A second latch is taken before the looper idles, so the request for the next page is
        // held as well.
        CountDownLatch secondPage = holdBackground();
        shadowOf(Looper.getMainLooper()).idle();
        SectionListDialog magazines = (SectionListDialog) activity.getSupportFragmentManager().findFragmentByTag("section_list");
        assertEquals("3 users", ((TextView) magazines.getView().findViewById(R.id.action_bar_title)).getText().toString());
        ListView list = (ListView) magazines.getView().findViewById(R.id.list);
        // While the first page is held, the list has only one row, its loading footer. The title
        // already gives the count.
        assertEquals(1, list.getCount());
        firstPage.countDown();
        waitFor("the first page", () -> magazines.items.size() == 2);
        // After the first page's two items arrive, 100 ms on the main looper lets the list reach
        // its footer and ask for more. That gives 3 rows, 2 items plus the footer, with loading
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, list.getCount());
        assertTrue(magazines.loading);
        secondPage.countDown();
        settle();
        assertEquals(3, magazines.items.size());
        assertFalse(magazines.hasMore);
        // After the second page, hasMore is false and the footer is gone, so the 3 rows are the 3
        // items.
        assertEquals(3, list.getCount());
        assertEquals("Morning Briefing", magazines.items.get(0).title);
        assertEquals("Far Away", magazines.items.get(2).title);
        clearStarted();
        // Tapping the third row opens its magazine, closes the dialog and adds the magazine to the
        // user's known sections.
        list.getChildAt(2).performClick();
        settle();
        Intent opened = nextStarted();
        assertEquals("magazine/1004/far-away", opened.getStringExtra("sid"));
        assertEquals("magazine-like", opened.getBundleExtra("extra_content_discovery_from_source").getString("source"));
        assertNull(dialog(activity, "section_list"));
        assertNotNull(user().findSection("magazine/1004/far-away"));
        SectionTabletActivity farAway = start(opened);
        settle();
        assertEquals(List.of("world-2", "world-3"), ids(fragment(farAway).groups.get(0)));
    }

    /** Offline, an item's magazines list ends at once, without its footer row, and nothing crashes. */
    @Test
    public void itemsMagazinesListOfflineEndsWithoutACrash() {
        openFirstSection();
        SectionTabletActivity activity = openSection(linkedSection("topic/world", "World"));
        List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced so that exceptions thrown on any thread are collected
        // instead of lost. It is restored in the finally block together with the online state.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        setOnline(false);
        try {
            LinkifyUtil.showSocialCard(fragment(activity).getView(), fragment(activity).getSection(), null, fragment(activity).getSection().findItem("world-2"));
            shadowOf(Looper.getMainLooper()).idle();
            ItemActionsTest.card(activity).findViewById(R.id.social_card_counts).performClick();
            settle();
        } finally {
            setOnline(true);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        SectionListDialog magazines = (SectionListDialog) dialog(activity, "section_list");
        assertFalse(magazines.hasMore);
        // Zero rows means there are no items and no footer row.
        assertEquals(0, ((ListView) magazines.getView().findViewById(R.id.list)).getCount());
        // Comparing with an empty list makes any crash show up in the failure message.
        assertEquals(List.of(), crashes);
    }

    /** A long press in debug mode offers the debug choices, which act on the page. */
    @Test
    public void longPressInDebugModeOffersTheDebugChoices() {
        openFirstSection();
        FlipboardManager.instance.developerMode = true;
        try {
            SectionTabletActivity activity = openSection(user().findSection("topic/news"));
            SectionFragment f = fragment(activity);
            SectionLayout page = (SectionLayout) f.pagerView.getPageView(0);
            // The first view on page 0 is cast to PostItem, so this relies on the news section
            // starting with a post.
            PostItem post = (PostItem) page.pageViews.get(0);
            post.performLongClick();
            settle();
            AlertDialog debug = alert(activity, "debug_mark");
            // The debug dialog offers six choices.
            assertEquals(6, debug.getListView().getCount());
            // The layout-requested flag is checked before settle, because a layout pass would
            // clear it. Choice 2 is what sets it.
            assertFalse(page.isLayoutRequested());
            debug.getListView().performItemClick(null, 2, 2);
            assertTrue(page.isLayoutRequested());
            settle();
            assertNull(dialog(activity, "debug_mark"));

            List<String> items = ids(f.groups.get(0));
            // Choices 0 and 1 must leave the item ids of group 0 unchanged.
            for (int choice = 0; choice < 2; choice++) {
                post.performLongClick();
                settle();
                alert(activity, "debug_mark").getListView().performItemClick(null, choice, choice);
                settle();
                assertEquals(items, ids(f.groups.get(0)));
            }

            post.performLongClick();
            settle();
            alert(activity, "debug_mark").getListView().performItemClick(null, 4, 4);
            settle();
            // Choice 4 reports in a message dialog, which is dismissed before the next long press.
            assertTrue(screen(activity).contains("No duplicates detected"));
            dialog(activity, "message").dismiss();

            post.performLongClick();
            settle();
            alert(activity, "debug_mark").getListView().performItemClick(null, 3, 3);
            settle();
            // On a tablet, choice 3 only shows a toast and opens no pick-layout dialog.
            assertEquals("Sorry, only works for post items and phone", ShadowToast.getTextOfLatestToast());
            assertNull(dialog(activity, "debug_pick_layout"));
        } finally {
            FlipboardManager.instance.developerMode = false;
        }
    }

    /** On a phone: pick layout offers the post layouts; a pick lays the post out so. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-port")
    public void pickLayoutOnAPhoneChangesThePostsLayout() {
        openFirstSection();
        FlipboardManager.instance.developerMode = true;
        try {
            SectionTabletActivity activity = openSection(user().findSection("topic/news"));
            SectionFragment f = fragment(activity);
            PostItem post = null;
            // Pages are searched in order for the first PostItem, and the loops stop once one is
            // found.
            for (int i = 0; i < f.groups.size() && post == null; i++) {
                for (View v : ((SectionLayout) f.pagerView.getPageView(i)).pageViews) {
                    if (v instanceof PostItem && post == null) {
                        post = (PostItem) v;
                    }
                }
            }
            post.performLongClick();
            settle();
            alert(activity, "debug_mark").getListView().performItemClick(null, 3, 3);
            settle();
            AlertDialog layouts = alert(activity, "debug_pick_layout");
            // On a phone, choice 3 opens the pick-layout dialog with six layouts.
            assertEquals(6, layouts.getListView().getCount());
            // The post must not already be FULL_BLEED, so that the final assertion shows a real
            // change caused by picking row 3.
            assertFalse(post.getContentView().getLayoutType() == LayoutType.FULL_BLEED);
            layouts.getListView().performItemClick(null, 3, 3);
            settle();
            assertEquals(LayoutType.FULL_BLEED, post.getContentView().getLayoutType());
        } finally {
            FlipboardManager.instance.developerMode = false;
        }
    }

    /** Error paths of the menu's server calls: a refused contributor removal, and offline an invite and a post, show the failure. */
    @Test
    public void refusedOrOfflineRequestsShowTheFailure() {
        openFirstSection();
        String failed = app().getString(R.string.requestFailedMessage);
        // The magazine belongs to uid 2001, so the current user's request to remove a contributor
        // is refused.
        String others = magazine("2001", "not-mine", "Not Mine", "\"2002\"", "\"1004\"", "\"world-1\"");
        SectionTabletActivity foreign = openUnloaded(linkedSection(others, "Not Mine"));
        select(foreign, R.id.menu_view_contributors);
        EditContributorsDialog contributors = (EditContributorsDialog) dialog(foreign, "edit_contributors");
        ListView list = (ListView) views(contributors.getDialog().getWindow().getDecorView(), v -> v instanceof ListView).get(0);
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // After the refusal, the list keeps its one row and a toast shows the failure.
        assertEquals(1, list.getCount());
        contributors.dismiss();
        settle();

        String mine = magazine(user().uid, "offline-notes", "Offline Notes", "", "", "\"world-1\"");
        SectionTabletActivity activity = openUnloaded(linkedSection(mine, "Offline Notes"));
        clearStarted();
        setOnline(false);
        try {
            // Offline, the invite request fails: no loading dialog is left, an error dialog shows
            // the failure, and no share chooser is started.
            select(activity, R.id.menu_invite_contributors);
            assertNull(dialog(activity, "loading"));
            assertTrue(screen(activity).contains(failed));
            assertNull(nextStarted());
            dialog(activity, "error").dismiss();

            select(activity, R.id.menu_compose);
            ComposeActivity compose = start(nextStarted());
            ((EditText) views(compose.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Not sent");
            View post = views(compose.getWindow().getDecorView(), v -> v instanceof android.widget.Button).get(0);
            post.performClick();
            settle();
            // Offline, the compose screen stays open with its post button enabled again, so the
            // user can retry, and the failure is shown on it.
            assertFalse(compose.isFinishing());
            assertTrue(post.isEnabled());
            assertTrue(screen(compose).contains(failed));
        } finally {
            setOnline(true);
        }
    }
}
