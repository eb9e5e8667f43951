/*
 * Drives the section screen through its less common page kinds on a large landscape tablet
 * configuration, with two tests switching to a phone portrait one. Each test opens the first
 * section through SectionTest helpers, then reaches another screen by an author link, a pending
 * section's launch intent or a detail screen, and checks views, started intents and what the test
 * server recorded. The helpers at the top find item views by page and index, read label text, and
 * filter the server's recorded usage events with predicates that chain with and(). Server records
 * arrive asynchronously, so assertions about them follow waitFor polling, and a test that goes
 * offline sets the app online again before it ends.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.AppHarness;
import flipboard.activities.DetailActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.gui.Interstitial;
import flipboard.gui.ProfilePage;
import flipboard.gui.RoadBlock;
import flipboard.gui.hints.FeedFirstGuideView;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.InterstitialView;
import flipboard.gui.section.item.ProfileBioItem;
import flipboard.gui.section.item.ProfileSummaryItem;
import flipboard.model.Author;
import flipboard.service.AdManager;
import flipboard.service.AdPage;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.LinkifyUtil;

/**
 * Pages of other kinds in a section (profiles, ads, interstitials, a metered source's
 * pages, audio) and the usage events of a section, from the launcher on; then the rules they rest
 * on.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class SectionOtherPagesTest extends AppHarness {
    /**
     * The tests register media player shadow behaviour under this data source, so it has to match
     * the source the audio item hands the player, or the shadow has no entry for it.
     */
    static final String AUDIO_URL = "https://example.com/audio/transit.mp3";

    /** Opens the profile of the user uid through an author link on the section screen. */
    static SectionTabletActivity openProfile(SectionTabletActivity from, String uid) {
        // The remote id is "profile/" plus the uid, so uid 3001 leads to the section profile/3001
        // that later assertions look for.
        Author author = new Author();
        author.remoteId = "profile/" + uid;
        LinkifyUtil.openAuthor(from, SectionTest.fragment(from).getSection(), author, null, null);
        // nextStarted yields the intent openAuthor started, and start turns it into a running
        // activity before the pager is settled.
        SectionTabletActivity profile = start(nextStarted());
        SectionTest.settle();
        return profile;
    }

    /** A section the user doesn't have, opened from a section link; the controller ends it. */
    static ActivityController<SectionTabletActivity> openNewSection(String remoteId, String title, String service) {
        // The section is registered as pending on the user before its launch intent is built.
        // setup runs the activity through create, start and resume, and the caller has to end it
        // with pause, stop and destroy.
        Section2 section = new Section2(remoteId, title, service, null, false);
        FlipboardManager.instance.getUser().addPendingSection(section);
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                section.getLaunchIntent(app(), new Bundle())).setup();
        SectionTest.settle();
        return controller;
    }

    static View itemView(SectionFragment f, int page, int index) {
        // The cast fails with a ClassCastException for a page that isn't a SectionLayout; index is
        // the position among that page's item views.
        return ((SectionLayout) f.pagerView.getPageView(page)).pageViews.get(index);
    }

    static String text(View parent, int id) {
        // Throws when the id isn't found under parent or the view isn't a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The usage and tracking events the stand-in recorded that match, oldest first. */
    static List<JsonObject> usage(Predicate<JsonObject> match) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement event : TestFlipboardApplication.server.getUsageEvents()) {
            // Elements that aren't JSON objects are skipped before match is tested.
            if (event.isJsonObject() && match.test(event.getAsJsonObject())) {
                found.add(event.getAsJsonObject());
            }
        }
        return found;
    }

    static String value(JsonObject event, String key) {
        JsonElement values = event.get("values");
        // Gives null when the event has no values object or the key is absent, which is why
        // callers put the literal first in their equals checks.
        return values != null && values.getAsJsonObject().has(key) ? values.getAsJsonObject().get(key).getAsString() : null;
    }

    static Predicate<JsonObject> event(String key, String value) {
        // An event lacking the key yields null, which value.equals rejects; value itself must not
        // be null.
        return e -> value.equals(e.has(key) ? e.get(key).getAsString() : null);
    }

    /** The events the app's present user sent (the stand-in serves every test of the run). */
    static Predicate<JsonObject> mine() {
        // The uid is read once, when the predicate is built, so it keeps filtering on that user
        // even if the user changes later; events without deviceInfo never match.
        String uid = FlipboardManager.instance.getUser().uid;
        return e -> e.has("deviceInfo") && uid.equals(e.getAsJsonObject("deviceInfo").get("userId").getAsString());
    }

    static int countAds(List<JsonObject> records, String ad) {
        int count = 0;
        for (JsonObject record : records) {
            // Every record needs an "ad" field, or get returns null and the call throws.
            if (ad.equals(record.get("ad").getAsString())) {
                count++;
            }
        }
        return count;
    }

    static void tap(View view, float x, float y) {
        // Both events share the down time t, with the up event 50 ms later at the same point, so
        // the view sees one short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A profile shows its person, counts and magazines; a thumbnail opens its magazine. */
    @Test
    public void profileShowsItsPersonAndOpensItsMagazines() {
        SectionTabletActivity profile = openProfile(SectionTest.openFirstSection(), "3001");
        SectionFragment f = SectionTest.fragment(profile);
        assertTrue(f.getSection().isProfile());
        // On tablets the profile's first page holds a bio item at index 0 and a summary item at
        // index 1.
        ProfileBioItem bio = (ProfileBioItem) itemView(f, 0, 0);
        ProfileSummaryItem summary = (ProfileSummaryItem) itemView(f, 0, 1);
        assertEquals("Rosa Diaz", text(bio, R.id.name_label));
        assertEquals(app().getString(R.string.follow), text(bio, R.id.follow_button));
        assertEquals("2", text(summary, R.id.magazine_count_number));
        assertEquals("MAGAZINES", text(summary, R.id.magazine_count_label));
        assertEquals("4", text(summary, R.id.reader_count_number));
        assertEquals("Night Markets", text(summary.findViewById(R.id.profile_summary_thumb_1), R.id.title));
        assertEquals("Harbour Walks", text(summary.findViewById(R.id.profile_summary_thumb_2), R.id.title));
        assertEquals("Food Trucks", text(summary.findViewById(R.id.profile_summary_thumb_3), R.id.title));
        // A magazine with a cover shows it; one without shows the default cover.
        assertFalse("a cover takes the default cover's place", summary.findViewById(R.id.profile_summary_thumb_1).findViewById(R.id.default_cover).isShown());
        assertTrue(summary.findViewById(R.id.profile_summary_thumb_3).findViewById(R.id.default_cover).isShown());
        // pageOf returns a negative value while the item isn't on any page, so this checks the
        // profile's own items follow the header page.
        assertTrue(SectionTest.pageOf(f, "photography-1") >= 0);
        summary.findViewById(R.id.profile_summary_thumb_1).performClick();
        Intent magazine = nextStarted();
        // The magazine's sid combines the profile's uid with the magazine's slug.
        assertEquals("magazine/3001/night-markets", magazine.getStringExtra("sid"));
        // The extras bundle tells the opened magazine it came from a profile through a magazine
        // link.
        Bundle usage = magazine.getBundleExtra("extra_content_discovery_from_source");
        assertEquals("profile", usage.getString("source"));
        assertEquals("magazine", usage.getString("linkType"));
        // The filter pairs the action with the section id because the server keeps events from
        // every test of the run.
        waitFor("the profile's usage event", () -> !usage(event("action", "show_user_profile")
                .and(e -> "profile/3001".equals(value(e, "section_id")))).isEmpty());
        assertEquals("other_with_magazines", value(usage(event("action", "show_user_profile")
                .and(e -> "profile/3001".equals(value(e, "section_id")))).get(0), "type"));
    }

    /** On phones: the profile page's button follows and unfollows, as the stand-in hears. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-normal-port")
    public void phoneProfilePageFollowsAndUnfollows() {
        SectionTabletActivity profile = openProfile(SectionTest.openFirstSection(), "3001");
        SectionFragment f = SectionTest.fragment(profile);
        // On phones the whole profile header is one ProfilePage at index 0 of the first page.
        ProfilePage page = (ProfilePage) itemView(f, 0, 0);
        assertEquals("Rosa Diaz", text(page, R.id.profile_author_name));
        assertEquals("2", text(page, R.id.profile_magazine_count));
        assertEquals("Night Markets", text(page.findViewById(R.id.first_thumb), R.id.title));
        assertEquals("the magazine contributed to follows the own ones", "Food Trucks", text(page.findViewById(R.id.third_thumb), R.id.title));
        // The uid keys the server's list of followed section ids for this user.
        String uid = FlipboardManager.instance.getUser().uid;
        // The link that opened the profile doesn't follow it.
        assertEquals(app().getString(R.string.follow), text(page, R.id.profile_action_follow));
        page.findViewById(R.id.profile_action_follow).performClick();
        SectionTest.settle();
        // The label changes locally once the pager settles; the server's copy is polled for
        // separately.
        assertEquals(app().getString(R.string.following), text(page, R.id.profile_action_follow));
        waitFor("the follow at the stand-in", () -> TestFlipboardApplication.server.getSectionIds(uid).contains("profile/3001"));
        page.findViewById(R.id.profile_action_follow).performClick();
        SectionTest.settle();
        assertEquals(app().getString(R.string.follow), text(page, R.id.profile_action_follow));
        // After the unfollow the user's local sections drop the profile at once, while the
        // server's list is polled below.
        assertNull(FlipboardManager.instance.getUser().findSection("profile/3001"));
        waitFor("the unfollow at the stand-in", () -> !TestFlipboardApplication.server.getSectionIds(uid).contains("profile/3001"));
        page.findViewById(R.id.second_thumb).performClick();
        assertEquals("magazine/3001/harbour-walks", nextStarted().getStringExtra("sid"));
        // Offline, a phone thumbnail shows the failed-to-open message and starts nothing, where
        // the tablet summary shows the short network message.
        setOnline(false);
        page.findViewById(R.id.first_thumb).performClick();
        SectionTest.settle();
        assertTrue(screen(profile).contains(app().getString(R.string.failed_to_open_magazine)));
        assertNull(nextStarted());
        setOnline(true);
    }

    /** Profile rules: offline a magazine doesn't open; the user's own profile offers the account. */
    @Test
    public void profileOfflineAndOwnProfile() {
        SectionTabletActivity start = SectionTest.openFirstSection();
        SectionTabletActivity other = openProfile(start, "3001");
        ProfileSummaryItem summary = (ProfileSummaryItem) itemView(SectionTest.fragment(other), 0, 1);
        // Offline the tapped magazine never starts, which nextStarted returning null confirms.
        setOnline(false);
        summary.findViewById(R.id.profile_summary_thumb_2).performClick();
        SectionTest.settle();
        assertTrue(screen(other).contains(app().getString(R.string.network_unavailable_short)));
        assertNull(nextStarted());
        setOnline(true);

        // Passing the user's own uid opens their own profile, which isOwnProfile reports.
        SectionTabletActivity own = openProfile(start, FlipboardManager.instance.getUser().uid);
        SectionFragment f = SectionTest.fragment(own);
        assertTrue(f.getSection().isOwnProfile());
        ProfileBioItem bio = (ProfileBioItem) itemView(f, 0, 0);
        // On the own profile the follow button reads as the account button and opens
        // LoginActivity.
        assertEquals(app().getString(R.string.account), text(bio, R.id.follow_button));
        bio.findViewById(R.id.follow_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        String ownId = "profile/" + FlipboardManager.instance.getUser().uid;
        waitFor("the own profile's usage event", () -> !usage(event("action", "show_user_profile")
                .and(e -> ownId.equals(value(e, "section_id")))).isEmpty());
        // The own profile's event type starts with "self_", where another user's with magazines
        // reads "other_with_magazines".
        assertTrue(value(usage(event("action", "show_user_profile").and(e -> ownId.equals(value(e, "section_id")))).get(0), "type").startsWith("self_"));
    }

    /** The section's ad is a page at its index; shown it counts, tapped it opens and counts. */
    @Test
    public void adPageIsPlacedShownAndTapped() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        SectionFragment f = SectionTest.fragment(activity);
        // The ad group sits at index 2, the page index the ad itself asks for.
        assertTrue(f.groups.get(2) instanceof Group.AdGroup);
        assertEquals(2, ((Group.AdGroup) f.groups.get(2)).adPage.ad.getPageIndex());
        SectionCoverView page = (SectionCoverView) f.pagerView.getPageView(2);
        AdImageItemTablet ad = (AdImageItemTablet) page.pageViews.get(0);
        // Groups and pages stay one to one, so the ad page adds exactly one page.
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        // Impressions accumulate on the server across tests, so the count is taken as a baseline
        // first.
        int shown = countAds(TestFlipboardApplication.server.ads.getImpressions(), "news-ad-1");
        // Two forward swipes from page 0 reach the ad's page 2, which shows it and sends one
        // impression.
        SectionTest.swipe(f, true);
        SectionTest.swipe(f, true);
        assertEquals(2, f.pagerView.getCurrentIndex());
        waitFor("the impression", () -> countAds(TestFlipboardApplication.server.ads.getImpressions(), "news-ad-1") == shown + 1);
        // Clicks are counted against a baseline for the same reason as impressions.
        int clicked = countAds(TestFlipboardApplication.server.ads.getClicks(), "news-ad-1");
        // The button of the 1024x768 asset, scaled to the 1280x800 page, centred.
        tap(ad, 640, 695);
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/bakery", opened.getDataString());
        waitFor("the click", () -> countAds(TestFlipboardApplication.server.ads.getClicks(), "news-ad-1") == clicked + 1);
        List<JsonObject> clicks = TestFlipboardApplication.server.ads.getClicks();
        // The newest click record carries the ad's tracking ids.
        assertEquals("bakery-spring", clicks.get(clicks.size() - 1).get("tracking_ids").getAsString());
        // The point (20, 20) lies in the corner, off the button, so no intent starts.
        tap(ad, 20, 20);
        assertNull(nextStarted());
    }

    /** Ad rules: a rebuild from the top drops the ad pages before placing the ad anew; saved state leaves them out. */
    @Test
    public void adPagesLeaveRebuildsAndSavedState() {
        SectionTest.openFirstSection();
        // A new gaming section places its ad at group index 1.
        ActivityController<SectionTabletActivity> controller = openNewSection("topic/gaming", "Gaming", "flipboard");
        SectionFragment f = SectionTest.fragment(controller.get());
        assertTrue(f.groups.get(1) instanceof Group.AdGroup);
        Bundle saved = new Bundle();
        // Saved state leaves ad groups out: with one ad group the saved list holds one group
        // fewer.
        f.onSaveInstanceState(saved);
        ArrayList<Group> grouped = saved.getParcelableArrayList("grouped_items");
        assertEquals(f.groups.size() - 1, grouped.size());
        for (Group group : grouped) {
            assertFalse(group instanceof Group.AdGroup);
        }
        // The new item is added at the top of the server's feed, so a refetch has to rebuild from
        // the first page.
        TestFlipboardApplication.server.addItem("topic/gaming",
                "{\"type\": \"post\", \"service\": \"flipboard\", \"id\": \"gaming-new\", \"title\": \"A new league starts\", \"text\": \"Twelve teams.\"}");
        f.refetch();
        SectionTest.settle();
        // The new item lands on page 0, and exactly one ad group remains, so the old ad page was
        // dropped before the ad was placed again.
        assertEquals(0, SectionTest.pageOf(f, "gaming-new"));
        int ads = 0;
        for (Group group : f.groups) {
            ads += group instanceof Group.AdGroup ? 1 : 0;
        }
        assertEquals(1, ads);
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        // Ending the controller runs its pause, stop and destroy steps.
        controller.pause().stop().destroy();
    }

    /** Ad rule: an ad placed late moves the next one as far; a shown ad counts once. */
    @Test
    public void lateAdKeepsTheServersDistanceToTheNextOne() {
        SectionTest.openFirstSection();
        AdManager ads = AdManager.forSection("topic/gaming");
        // reset restarts the section's ad manager, and shouldInsertAd turns true once the first ad
        // has arrived.
        ads.reset(0, 0);
        waitFor("the first ad", ads::shouldInsertAd);
        // The reader is on page 2, past the ad's page 1: it goes after the current page.
        AdPage first = ads.getAdPage(2, 10);
        assertEquals("gaming-ad-1", first.ad.id);
        // The ad asked for page 1, but the reader is on page 2, so it is placed at 3.
        assertEquals(3, first.ad.getPageIndex());
        int shown = countAds(TestFlipboardApplication.server.ads.getImpressions(), "gaming-ad-1");
        // The same page and ad are shown twice; the impression count afterwards rises by only one.
        ads.onPageShown(3, first.ad);
        ads.onPageShown(3, first.ad);
        // Showing the first ad leads to fetching the next, so the test waits for shouldInsertAd
        // again.
        waitFor("the second ad", ads::shouldInsertAd);
        assertEquals(shown + 1, countAds(TestFlipboardApplication.server.ads.getImpressions(), "gaming-ad-1"));
        // The server puts it 2 pages after the first: not on the page right after the ad shown.
        assertNull(ads.getAdPage(3, 4));
        // With 10 as the second argument the ad comes back at page 5: page 3 plus the server's
        // distance of 2.
        AdPage second = ads.getAdPage(3, 10);
        assertEquals("gaming-ad-2", second.ad.id);
        assertEquals(5, second.ad.getPageIndex());
        // stop ends the section's ad manager so it doesn't run on into later tests.
        ads.stop();
    }

    /** With the config's interstitials, cover stories open on the education page, then on an interstitial of an item. */
    @Test
    public void coverStoriesOpenOnAnInterstitialItemPage() {
        SectionTest.openFirstSection();
        // The config flag is set only after the first section is open, and it governs the
        // cover-stories screens opened next.
        FlipboardManager.instance.getConfig().showInterstitial = true;
        Section2 cover = FlipboardManager.instance.getUser().getCoverStories();
        SectionFragment first = SectionTest.fragment(SectionTest.openSection(cover));
        // The first opening puts the education page, a FeedFirstGuideView, in interstitial group
        // 0.
        assertTrue(first.groups.get(0).isInterstitial);
        assertTrue(itemView(first, 0, 0) instanceof FeedFirstGuideView);
        // A second opening shows an interstitial built from the item news-1 instead.
        SectionTabletActivity again = SectionTest.openSection(cover);
        SectionFragment f = SectionTest.fragment(again);
        InterstitialView interstitial = (InterstitialView) itemView(f, 0, 0);
        assertTrue(((SectionLayout) f.pagerView.getPageView(0)).isInterstitial);
        assertEquals("news-1", interstitial.getFeedItem().id);
        // The interstitial is titled with the section's title, and its attribution holds a text
        // view with the item's title.
        assertEquals(cover.getTitle(again), text(interstitial, R.id.interstitial_title));
        View attribution = interstitial.findViewById(R.id.interstitial_attribution);
        assertTrue(attribution.isShown());
        assertFalse(views(attribution, v -> v instanceof TextView
                && cover.findItem("news-1").getTitle().equals(((TextView) v).getText().toString())).isEmpty());
        // Only group 0 is an interstitial; the items follow from group 1.
        assertFalse(f.groups.get(1).isInterstitial);
    }

    /** A metered source's section opens on its interstitial; skipping it is reported. */
    @Test
    public void meteredSectionOpensOnItsInterstitial() {
        SectionTest.openFirstSection();
        ActivityController<SectionTabletActivity> controller = openNewSection("partner/daily-ledger", "Daily Ledger", "nytimes");
        SectionFragment f = SectionTest.fragment(controller.get());
        Interstitial interstitial = (Interstitial) itemView(f, 0, 0);
        assertEquals(0, f.pagerView.getCurrentIndex());
        // Before anything is read the count is 0 of the source's 3 free articles, and the reader
        // starts on page 0 with the first article on page 1.
        assertEquals("You have read 0 of 3 free articles from this source.", text(interstitial, R.id.summary));
        assertEquals("Harbour fees rise for the first time in a decade", text(interstitial, R.id.title));
        assertEquals(1, SectionTest.pageOf(f, "ledger-1"));
        // Skipping moves the pager from the interstitial to page 1.
        interstitial.findViewById(R.id.skip_button).performClick();
        SectionTest.settle();
        assertEquals(1, f.pagerView.getCurrentIndex());
        // The exit report goes out once the screen is left, so the controller is ended before the
        // report is polled.
        controller.pause().stop().destroy();
        // mine() keeps out events of other users the server heard during the run.
        waitFor("the interstitial's report", () -> !usage(event("action", "exit").and(mine())
                .and(e -> "interstitialPage".equals(value(e, "page_type")))).isEmpty());
        JsonObject report = usage(event("action", "exit").and(mine()).and(e -> "interstitialPage".equals(value(e, "page_type")))).get(0);
        assertEquals("nytimes", value(report, "partner_id"));
        assertEquals("skip", value(report, "dismiss_action"));
    }

    /** Reads the items of the ids in a detail screen opened from the item's page, and comes back. */
    static void readInDetail(ActivityController<SectionTabletActivity> controller, String firstId, int moves) {
        SectionFragment f = SectionTest.fragment(controller.get());
        // The pager flips to the page holding firstId, and the item's view is found at that item's
        // index within its group.
        int page = SectionTest.pageOf(f, firstId);
        f.pagerView.flipTo(page);
        View item = itemView(f, page, f.groups.get(page).items.indexOf(f.getSection().findItem(firstId)));
        item.performClick();
        // The click starts the detail screen, so the section is paused as it would be behind it.
        Intent detail = nextStarted();
        controller.pause();
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        for (int i = 0; i < moves; i++) {
            // Each move taps the first text view reading "next"; get(0) throws when no such view
            // exists.
            views(screen.getWindow().getDecorView(), v -> v instanceof TextView
                    && screen.getString(R.string.detail_next).equals(((TextView) v).getText().toString())).get(0).performClick();
        }
        screen.finish();
        // The detail screen's result is handed back to the section before it resumes, and the
        // section settles after it.
        shadowOf(controller.get()).receiveResult(detail, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        controller.resume();
        SectionTest.settle();
    }

    /** Metering rules: each article read counts once; at the limit the roadblock shows; leaving it is reported. */
    @Test
    public void readArticlesCountTowardsTheRoadblock() {
        SectionTest.openFirstSection();
        ActivityController<SectionTabletActivity> controller = openNewSection("partner/daily-ledger", "Daily Ledger", "nytimes");
        SectionFragment f = SectionTest.fragment(controller.get());
        // The first call reads ledger-1 and then one article after it; the second reads ledger-1
        // again, so the count reaches 2, not 3.
        readInDetail(controller, "ledger-1", 1);
        readInDetail(controller, "ledger-1", 0);
        Interstitial interstitial = (Interstitial) itemView(f, 0, 0);
        assertEquals("You have read 2 of 3 free articles from this source.", text(interstitial, R.id.summary));
        // The reader came back to the page of the article read last.
        assertEquals(SectionTest.pageOf(f, "ledger-2"), f.pagerView.getCurrentIndex());
        // The pages still match the groups after the interstitial's count changes.
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        readInDetail(controller, "ledger-3", 0);
        // The third distinct article reaches the limit of 3, so a roadblock replaces the
        // interstitial on page 0 and the articles still begin on page 1.
        RoadBlock roadBlock = (RoadBlock) itemView(f, 0, 0);
        assertEquals("You have read 3 of 3 free articles.", text(roadBlock, R.id.subtitle));
        assertEquals(1, SectionTest.pageOf(f, "ledger-1"));
        // One backward swipe brings the reader onto the roadblock's page 0.
        SectionTest.swipe(f, false);
        assertEquals(0, f.pagerView.getCurrentIndex());
        // Tapping the section name dismisses the roadblock and moves to page 1, which the report
        // records as a "section" dismissal with 3 reads.
        roadBlock.findViewById(R.id.section_name).performClick();
        SectionTest.settle();
        assertEquals(1, f.pagerView.getCurrentIndex());
        controller.pause().stop().destroy();
        waitFor("the roadblock's report", () -> !usage(event("action", "exit").and(mine())
                .and(e -> "roadblockPage".equals(value(e, "page_type")))).isEmpty());
        JsonObject report = usage(event("action", "exit").and(mine()).and(e -> "roadblockPage".equals(value(e, "page_type")))).get(0);
        assertEquals("section", value(report, "dismiss_action"));
        assertEquals("3", value(report, "read_count"));
    }

    /** Metering on phones: leaving the interstitial shown first, then the roadblock flipped back to, is reported. */
    @Test
    @Config(qualifiers = "w411dp-h731dp-normal-port")
    public void phoneMeteredPagesLeftAreReported() {
        SectionTest.openFirstSection();
        ActivityController<SectionTabletActivity> controller = openNewSection("partner/daily-ledger", "Daily Ledger", "nytimes");
        SectionFragment f = SectionTest.fragment(controller.get());
        // Three distinct articles reach the limit, so page 0 becomes the roadblock.
        for (String id : List.of("ledger-1", "ledger-2", "ledger-3")) {
            readInDetail(controller, id, 0);
        }
        // Swiping back until page 0 makes the reader leave the roadblock as the last metered page.
        while (f.pagerView.getCurrentIndex() > 0) {
            SectionTest.swipe(f, false);
        }
        assertTrue(itemView(f, 0, 0) instanceof RoadBlock);
        controller.pause().stop().destroy();
        // The interstitial shown on opening and the roadblock shown later each send their own exit
        // report.
        for (String page : List.of("interstitialPage", "roadblockPage")) {
            waitFor(page, () -> !usage(event("action", "exit").and(mine()).and(e -> page.equals(value(e, "page_type")))).isEmpty());
        }
    }

    static AudioItemTablet audioItem(SectionTabletActivity activity) {
        SectionFragment f = SectionTest.fragment(activity);
        // The scrubber's right label loads further pages until news-6 is on one.
        while (SectionTest.pageOf(f, "news-6") < 0) {
            activity.findViewById(R.id.section_scrubber_label_right).performClick();
            SectionTest.settle();
        }
        // The audio item is picked by type among that page's item views.
        for (View view : ((SectionLayout) f.pagerView.getPageView(SectionTest.pageOf(f, "news-6"))).pageViews) {
            if (view instanceof AudioItemTablet) {
                return (AudioItemTablet) view;
            }
        }
        // Reached only when news-6's page holds no audio item view.
        throw new AssertionError("no audio item");
    }

    /** Playing an audio item shows its states on the page and the scrubber's header, and takes the volume keys. */
    @Test
    public void audioItemPlaysAndStops() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        SectionFragment f = SectionTest.fragment(activity);
        AudioItemTablet audio = audioItem(activity);
        TextView button = audio.findViewById(R.id.audio_play_button);
        View header = f.scrubber.findViewById(R.id.section_scrubber_header);
        // Registers a 60000 ms clip with no preparation delay before the click, so the shadow
        // player can prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        button.performClick();
        // The buffering label shows right after the click, before the player is prepared.
        assertEquals(app().getString(R.string.audio_buffering), button.getText().toString());
        SectionTest.settle();
        assertEquals(app().getString(R.string.audio_stop), button.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        // While the clip plays the activity takes volume stream 3 for its volume keys.
        assertEquals(3, activity.getVolumeControlStream());
        button.performClick();
        SectionTest.settle();
        assertEquals(app().getString(R.string.audio_play), button.getText().toString());
        assertEquals(View.INVISIBLE, header.getVisibility());
        // Once stopped, the stream is back at Integer.MIN_VALUE and the scrubber header is hidden
        // again.
        assertEquals(Integer.MIN_VALUE, activity.getVolumeControlStream());
    }

    /** Audio rules: audio that can't be played says so, offline as such; the page shows it stopped. */
    @Test
    public void audioErrorsAreShown() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        TextView button = audioItem(activity).findViewById(R.id.audio_play_button);
        // Registering an IOException makes the shadow player fail on this source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AUDIO_URL), new java.io.IOException("no such file"));
        button.performClick();
        SectionTest.settle();
        assertTrue(screen(activity).contains(app().getString(R.string.audioPlaybackError)));
        // After the error the button is back at play.
        assertEquals(app().getString(R.string.audio_play), button.getText().toString());
        // The error dialog is dismissed before the offline attempt, so the offline message comes
        // from a fresh dialog.
        dialog(activity, "message").dismiss();
        setOnline(false);
        button.performClick();
        SectionTest.settle();
        assertTrue(screen(activity).contains(app().getString(R.string.audioOfflineError)));
        // Offline the player never becomes active.
        assertFalse(FlipboardManager.instance.getAudioPlayer().isActive());
        setOnline(true);
    }

    /** Opening, flipping and leaving a section send its usage and tracking events. */
    @Test
    public void sectionSendsItsUsageEvents() {
        SectionTest.openFirstSection();
        ActivityController<SectionTabletActivity> controller = openNewSection("topic/music", "Music", "flipboard");
        SectionFragment f = SectionTest.fragment(controller.get());
        // The first group covers two pages of one franchise.
        assertEquals(2, f.groups.get(0).pageInfo.pageCount);
        // Three forward swipes and the first page give the flip count of 4 in the section's viewed
        // event.
        for (int i = 0; i < 3; i++) {
            SectionTest.swipe(f, true);
        }
        // The section event is sent once the section is left, so the controller ends before
        // polling.
        controller.pause().stop().destroy();
        SectionTest.settle();
        waitFor("the section event", () -> !usage(event("type", "section").and(e -> "topic/music".equals(value(e, "sectionIdentifier")))).isEmpty());
        JsonObject viewed = usage(event("type", "section").and(e -> "topic/music".equals(value(e, "sectionIdentifier")))).get(0);
        assertEquals("viewed", value(viewed, "action"));
        // The first page counts as one.
        assertEquals("4", value(viewed, "flipCount"));
        // Duration must be above zero, since the section stayed open from setup until destroy.
        assertTrue(viewed.get("duration").getAsLong() > 0);
        List<JsonObject> franchise = usage(event("type", "franchise").and(e -> "topic/music".equals(value(e, "sectionIdentifier"))));
        // Exactly one franchise event arrives, naming the franchise and its 2 pages, with
        // change_page as its exit because the reader swiped past it.
        assertEquals(1, franchise.size());
        assertEquals("festival-week", value(franchise.get(0), "franchiseName"));
        assertEquals("2", value(franchise.get(0), "numPages"));
        assertEquals("change_page", value(franchise.get(0), "exitMethod"));
        // Display events go out a while after the page was shown.
        waitFor("the items' display events", () -> !usage(event("action", "display_item")
                .and(e -> "music-1".equals(value(e, "item_id")))).isEmpty());
        // The display event of music-1 carries the section it was shown in.
        assertEquals("topic/music", value(usage(event("action", "display_item").and(e -> "music-1".equals(value(e, "item_id")))).get(0), "section_id"));
    }
}
