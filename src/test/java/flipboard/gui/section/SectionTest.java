/*
 * Drives the tablet section screen end to end under Robolectric at an extra-large landscape size,
 * and checks how feed items are laid out on template pages and flipped through. The helpers at the
 * top do the shared work. openFirstSection walks through first run and opens the section the
 * launcher gives. openSection launches any section with a usage bundle. settle alternates
 * main-looper time with background work so that flips and fetches finish. The tests read the
 * SectionFragment's groups, pagerView and scrubber directly, map item ids to pages through ids and
 * pageOf, and every test calls openFirstSection before opening any other screen.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.askerov.dynamicgid.DynamicGridView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import flipboard.AppHarness;
import flipboard.activities.DetailActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.GroupTemplate;
import flipboard.model.LayoutArea;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;

/** The section screen, from the launcher on, and the rules its pages rest on. */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class SectionTest extends AppHarness {

    /** Goes through first run and returns the section screen the launcher opens then. */
    static SectionTabletActivity openFirstSection() {
        // The launcher intent first leads to first run, and pressing done must finish that
        // activity before the launcher is asked again.
        FirstRunActivity firstRun = start(launcher());
        doneButton(firstRun).performClick();
        waitFor("the home", firstRun::isFinishing);
        // The activity that first run started is read, and background work is idled, so the
        // launcher is asked again only after that work has run.
        nextStarted();
        idleBackground();
        // The same launcher intent must now resolve to the section screen, and the assertion pins
        // that switch.
        Intent section = launcher();
        assertEquals(SectionTabletActivity.class.getName(), section.getComponent().getClassName());
        SectionTabletActivity activity = start(section);
        // settle runs before returning so the fetch and the page build are done before callers
        // read groups or the pager.
        settle();
        return activity;
    }

    /** Opens the section of the id in the section screen, as the app's section links do. */
    static SectionTabletActivity openSection(Section2 section) {
        // The "source" value "sectionItem" is the one sectionItemOpensItsSection expects in a
        // launched intent's discovery bundle, so opening here behaves like a tap on a section
        // item.
        Bundle usage = new Bundle();
        usage.putString("source", "sectionItem");
        SectionTabletActivity activity = start(section.getLaunchIntent(app(), usage));
        settle();
        return activity;
    }

    /**
     * The fragment is looked up by its "section" tag, and every test reads its groups, pagerView
     * and scrubber fields through this cast.
     */
    static SectionFragment fragment(SectionTabletActivity activity) {
        return (SectionFragment) activity.getSupportFragmentManager().findFragmentByTag("section");
    }

    /** Lets flips, fetches and posted work run their course. */
    static void settle() {
        // Five rounds of 400 ms on the main looper, each followed by idling background work, give
        // up to 2 s of simulated time. The repeats let main-thread work and background work
        // started from each other chain across rounds, where a single idle would leave a flip
        // animation or a fetch callback half done.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            idleBackground();
        }
    }

    /**
     * Returns the ids of a page's top-level items in layout order; children of a grouped item are
     * left out, which is why the end-of-feed test collects children separately.
     */
    static List<String> ids(Group group) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : group.items) {
            ids.add(item.id);
        }
        return ids;
    }

    /** The index of the page whose items hold the item of the id, or -1. */
    static int pageOf(SectionFragment f, String id) {
        // Scans the groups in page order and matches only top-level ids, so an item shown only as
        // a child of another item gives -1.
        for (int i = 0; i < f.groups.size(); i++) {
            if (ids(f.groups.get(i)).contains(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fakes one finger drag across the pager: down at 80% of the width, a move to the midpoint,
     * then up at 20% for next, mirrored for previous. With a width of 1000 px that is down at 800,
     * move at 500 and up at 200, a 600 px drag over 100 ms at y 300. All three events share
     * downTime t, so the pager reads them as a single gesture.
     */
    static void swipe(SectionFragment f, boolean next) {
        int width = f.pagerView.getWidth();
        long t = SystemClock.uptimeMillis();
        float from = next ? width * 0.8f : width * 0.2f;
        float to = next ? width * 0.2f : width * 0.8f;
        f.pagerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
        f.pagerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        f.pagerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 300, 0));
        settle();
    }

    /** The launcher opens the first section, its items on template pages, the scrubber counting them. */
    @Test
    public void launcherOpensTheFirstSectionOnTemplatePages() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        assertEquals("topic/news", f.getSection().getRemoteId());
        assertTrue(f.groups.size() > 3);
        // The pager's page count and the scrubber's numberOfPages must both equal the number of
        // groups, or the scrubber could point at a page the pager lacks.
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        assertEquals(f.groups.size(), f.scrubber.numberOfPages);
        assertEquals(0, f.pagerView.getCurrentIndex());
        // The first page must hold exactly the first two feed items in order, which shows that a
        // page takes its items from the front of the list.
        assertEquals(ids(f.groups.get(0)), List.of("news-1", "news-2"));
        // Every page's template must be one the app loaded, and its SectionLayout must hold the
        // very same Group with one view per item.
        for (Group group : f.groups) {
            assertTrue(FlipboardApplication.instance.templates.contains(group.template));
            SectionLayout page = (SectionLayout) f.pagerView.getPageView(f.groups.indexOf(group));
            assertSame(group, page.group);
            assertEquals(group.items.size(), page.pageViews.size());
        }
        String shown = screen(activity);
        assertTrue(shown, shown.contains("City council approves new transit plan") && shown.contains("News"));
    }

    /** A section without items shows the loading page while it is fetched, the offline message offline. */
    @Test
    public void emptySectionShowsLoadingThenItsPagesOrTheOfflineMessage() {
        openFirstSection();
        Section2 science = new Section2("topic/science", "Science", "flipboard", null, false);
        FlipboardManager.instance.getUser().addPendingSection(science);
        // While offline, the empty section's only page is an EmptySectionView whose message
        // TextView shows the offline text.
        setOnline(false);
        SectionFragment offline = fragment(openSection(science));
        assertTrue(offline.pagerView.getPageView(0) instanceof EmptySectionView);
        assertEquals(app().getString(R.string.offline_message),
                ((TextView) ((EmptySectionView) offline.pagerView.getPageView(0)).noContentView.findViewById(R.id.message)).getText().toString());
        setOnline(true);
        // The latch from holdBackground keeps background work waiting. Only the main looper is
        // idled here, so the fetch is still pending and the loading text can be read.
        CountDownLatch fetchWaits = holdBackground();
        SectionTabletActivity activity = start(science.getLaunchIntent(app(), new Bundle()));
        SectionFragment f = fragment(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.pagerView.getPageView(0) instanceof EmptySectionView);
        assertEquals(app().getString(R.string.loading_message),
                ((TextView) ((EmptySectionView) f.pagerView.getPageView(0)).noContentView.findViewById(R.id.message)).getText().toString());
        // Counting down lets the fetch finish. After settle the loading page must have given way
        // to real pages, as many as there are groups.
        fetchWaits.countDown();
        settle();
        assertFalse(f.groups.isEmpty());
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        assertFalse(f.pagerView.getPageView(0) instanceof EmptySectionView);
    }

    /** Swipes, volume keys, the scrubber and its labels flip; the feed loads to its end. */
    @Test
    public void pagesFlipAndTheFeedLoadsToItsEnd() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        // One swipe must move both the pager's index and the fragment's currentViewIndex to 1,
        // since the two are kept separately.
        swipe(f, true);
        assertEquals(1, f.pagerView.getCurrentIndex());
        assertEquals(1, f.currentViewIndex);
        // Volume down flips on key up: the down event goes first, then the up event must report it
        // was handled and land on page 2.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        settle();
        assertEquals(2, f.pagerView.getCurrentIndex());
        // Volume up is sent as a down event alone and takes the pager from 2 to 1, so the backward
        // swipe after it ends on 0.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        swipe(f, false);
        assertEquals(0, f.pagerView.getCurrentIndex());
        // The progress is 10000 × 3 / (numberOfPages − 1). With 7 pages that is 30000 / 6 = 5000,
        // and the flip to page 3 happens only after onStopTrackingTouch and settle. With 8 pages,
        // integer division gives 4285, which must still map back to page 3.
        f.scrubber.onProgressChanged(null, 10000 * 3 / (f.scrubber.numberOfPages - 1), true);
        f.scrubber.onStopTrackingTouch(null);
        settle();
        assertEquals(3, f.pagerView.getCurrentIndex());
        activity.findViewById(R.id.section_scrubber_label_left).performClick();
        settle();
        assertEquals(0, f.pagerView.getCurrentIndex());
        // The right label is clicked until the section reports end of feed and visibleItems is
        // empty, with each click moving ahead and letting more items load. The cap of ten keeps
        // the loop finite.
        for (int i = 0; i < 10 && !(f.getSection().isEndOfFeed() && f.visibleItems.isEmpty()); i++) {
            activity.findViewById(R.id.section_scrubber_label_right).performClick();
            settle();
        }
        assertTrue(f.getSection().isEndOfFeed());
        // Fully loaded, the feed of this section holds 14 items.
        assertEquals(14, f.getSection().getItems().size());
        // One more right click once the feed has ended must land on the last page.
        activity.findViewById(R.id.section_scrubber_label_right).performClick();
        settle();
        assertEquals(f.pagerView.getPageCount() - 1, f.pagerView.getCurrentIndex());
        // Top-level ids and child ids are both gathered because a grouped item lays out its
        // children inside its own view; every fetched item must appear in one of the two.
        Set<String> laidOut = new HashSet<>();
        for (Group group : f.groups) {
            for (FeedItem item : group.items) {
                laidOut.add(item.id);
                if (item.items != null) {
                    for (FeedItem child : item.items) {
                        laidOut.add(child.id);
                    }
                }
            }
        }
        for (FeedItem item : f.getSection().getItems()) {
            assertTrue(item.id, laidOut.contains(item.id));
        }
        // At the end of the feed, loadMore(true) returns false and starts no fetch.
        assertFalse("nothing is fetched at the end of the feed", f.getSection().loadMore(true));
    }

    /** Refetching puts the stand-in's new items in front; with none, says so. */
    @Test
    public void refetchPutsNewItemsInFrontOrSaysNoneAreNew() {
        openFirstSection();
        SectionFragment f = fragment(openSection(FlipboardManager.instance.getUser().findSection("topic/technology")));
        // With nothing new on the server, a refetch shows the no_new_items toast instead of
        // changing the pages.
        f.refetch();
        settle();
        assertEquals(app().getString(R.string.no_new_items), ShadowToast.getTextOfLatestToast());
        // Once the server has one new item, the refetch must put it first on page 0 with the pager
        // on page 0. The former first item, technology-1, moves to page 1.
        TestFlipboardApplication.server.addItem("topic/technology",
                "{\"type\": \"post\", \"service\": \"flipboard\", \"id\": \"technology-new\", \"title\": \"A chip made of paper\", \"text\": \"It folds.\"}");
        f.refetch();
        settle();
        assertEquals("technology-new", f.groups.get(0).items.get(0).id);
        assertEquals(0, f.pagerView.getCurrentIndex());
        assertEquals(f.groups.size(), f.pagerView.getPageCount());
        assertEquals(1, pageOf(f, "technology-1"));
    }

    /** A tapped item opens the detail screen; coming back flips to the item shown last. */
    @Test
    public void tappedItemOpensTheDetailScreenWhichReturnsToItsPage() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        ((SectionLayout) f.pagerView.getPageView(0)).pageViews.get(0).performClick();
        // The tap on page 0's first view (news-1) must start the detail screen with the section
        // id, that item as current, and an ordered id list that starts at it.
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("topic/news", detail.getStringExtra("sid"));
        assertEquals("news-1", detail.getStringExtra("extra_current_item"));
        List<String> ids = List.of(detail.getStringArrayExtra("extra_item_ids"));
        assertEquals("news-1", ids.get(0));
        // The detail screen is built from the very intent the section sent, so it runs as the
        // section launched it.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, detail).setup();
        DetailActivity screen = controller.get();
        assertTrue(screen(screen), screen(screen).contains("City council approves new transit plan"));
        // Three taps on the detail_next label move to the fourth id in the list, and the result
        // must carry that id and a flip count of 3.
        String target = ids.get(3);
        for (int i = 0; i < 3; i++) {
            views(screen.getWindow().getDecorView(), v -> v instanceof TextView
                    && screen.getString(R.string.detail_next).equals(((TextView) v).getText().toString())).get(0).performClick();
        }
        screen.finish();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(target, result.getStringExtra("extra_result_item_id"));
        assertEquals(3, result.getIntExtra("usage_intent_extra_flipcount", 0));
        // Handing the result back must flip the section to the page that holds the returned item,
        // which lies past page 0.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, result);
        settle();
        assertEquals(pageOf(f, target), f.pagerView.getCurrentIndex());
        assertTrue(f.pagerView.getCurrentIndex() > 0);
    }

    /** A section item opens that section. */
    @Test
    public void sectionItemOpensItsSection() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        int page;
        // Pages are made as the feed loads, so news-9 may have no page until the right label has
        // been clicked enough times.
        while ((page = pageOf(f, "news-9")) < 0) {
            activity.findViewById(R.id.section_scrubber_label_right).performClick();
            settle();
        }
        SectionLayout layout = (SectionLayout) f.pagerView.getPageView(page);
        // The view is picked by the item's index in its group, because pageViews holds one view
        // per item in the same order.
        View item = layout.pageViews.get(f.groups.get(page).items.indexOf(f.getSection().findItem("news-9")));
        item.performClick();
        Intent opened = nextStarted();
        assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
        // news-9 is a section item leading to topic/technology, and the launch must carry the
        // "sectionItem" source in its discovery bundle.
        assertEquals("topic/technology", opened.getStringExtra("sid"));
        assertEquals("sectionItem", opened.getBundleExtra("extra_content_discovery_from_source").getString("source"));
    }

    /** A recreated screen keeps its page and pages; a section the user dropped ends it. */
    @Test
    public void recreatedScreenKeepsItsPageAndPages() {
        openFirstSection();
        Section2 news = FlipboardManager.instance.getUser().findSection("topic/news");
        // The activity is built through an ActivityController rather than start, so that the same
        // activity can be recreated later.
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                news.getLaunchIntent(app(), new Bundle())).setup();
        settle();
        SectionFragment f = fragment(controller.get());
        swipe(f, true);
        swipe(f, true);
        List<List<String>> pages = new ArrayList<>();
        for (Group group : f.groups) {
            pages.add(ids(group));
        }
        // recreate rebuilds the activity as a configuration change does. The new fragment must
        // come back on page 2 and keep the old pages as a prefix, while pages after them may have
        // been added.
        controller.recreate();
        settle();
        SectionFragment again = fragment(controller.get());
        assertEquals(2, again.pagerView.getCurrentIndex());
        List<List<String>> after = new ArrayList<>();
        for (Group group : again.groups) {
            after.add(ids(group));
        }
        assertEquals(pages, after.subList(0, pages.size()));
        // The saved state holds the groups under "grouped_items", and its first group must have
        // the same ids as the live first page.
        Bundle saved = new Bundle();
        again.onSaveInstanceState(saved);
        ArrayList<Group> grouped = saved.getParcelableArrayList("grouped_items");
        assertEquals(ids(again.groups.get(0)), ids(grouped.get(0)));
        // With every section removed, a new screen for topic/news must finish at once. It is then
        // taken through pause, stop and destroy.
        FlipboardManager.instance.getUser().removeAllSections();
        ActivityController<SectionTabletActivity> gone = Robolectric.buildActivity(SectionTabletActivity.class,
                news.getLaunchIntent(app(), new Bundle())).setup();
        assertTrue(gone.get().isFinishing());
        gone.pause().stop().destroy();
    }

    /** The button of the section's refresh page, "Back to the first page", with that page flipped to as a finger does. */
    static View backToTop(SectionFragment f) {
        // The refresh page is the first page, counting from 0, that holds a TextView with the
        // back_to_top label.
        String label = app().getString(R.string.back_to_top);
        int page = 0;
        while (views(f.pagerView.getPageView(page), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())).isEmpty()) {
            page++;
        }
        // The pager is flipped there one swipe at a time, as a finger would, rather than by
        // setting its index.
        while (f.pagerView.getCurrentIndex() < page) {
            swipe(f, true);
        }
        return views(f.pagerView.getPageView(page), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())).get(0);
    }

    /** "Back to the first page" brings the server's new items in front on page 0, where the scrubber stands too. */
    @Test
    public void backToTopShowsTheNewItemsWithTheScrubberOnPageZero() {
        openFirstSection();
        SectionTabletActivity activity = openSection(SectionMenuTest.linkedSection("topic/tides", "Tides"));
        SectionFragment f = fragment(activity);
        View back = backToTop(f);
        assertTrue(f.pagerView.getCurrentIndex() > 0);
        // Both items are added after the pages were built, so only the fetch started by the button
        // can bring them. The later one must end up on page 0 with the scrubber's progress back at
        // 0.
        for (int i = 1; i <= 2; i++) {
            TestFlipboardApplication.server.addItem("topic/tides", "{\"type\": \"post\", \"service\": \"flipboard\", \"id\": \"tides-new-" + i + "\", \"title\": \"Late tide " + i + "\"}");
        }
        back.performClick();
        settle();
        assertEquals(0, f.pagerView.getCurrentIndex());
        assertTrue(ids(f.groups.get(0)).contains("tides-new-2"));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.section_scrubber_progress)).getProgress());
    }

    /** Offline, "Back to the first page" fetches in vain, and its progress dialog goes with the failure. */
    @Test
    public void offlineBackToTopLeavesNoProgressDialog() {
        SectionTabletActivity activity = openFirstSection();
        View back = backToTop(fragment(activity));
        // Going offline after the button is found makes each click's fetch fail. None of the 20
        // rounds may leave the "feed_fetch_progress" dialog showing, and the finally block leaves
        // the device online even when an assertion fails.
        setOnline(false);
        try {
            for (int i = 0; i < 20; i++) {
                back.performClick();
                settle();
                assertNull(dialog(activity, "feed_fetch_progress"));
            }
        } finally {
            setOnline(true);
        }
    }

    /** A section opened from the drawer has the one scrubber, and its audio items follow the player. */
    @Test
    public void sectionOpenedFromTheDrawerHasOneScrubberAndHearsThePlayer() {
        SectionTabletActivity activity = openFirstSection();
        // Opens technology and then news from the drawer: open the start drawer, tap the section's
        // tile, slide the drawers shut. After two switches the section container must still hold
        // one SectionScrubber, not one per section opened.
        for (String id : new String[]{"topic/technology", "topic/news"}) {
            DrawersTest.openDrawer(activity, GravityCompat.START);
            DynamicGridView grid = DrawersTest.grid(activity);
            DrawersTest.tap(grid, DrawersTest.tile(grid, id));
            DrawersTest.slideDrawers(activity);
        }
        assertEquals("topic/news", fragment(activity).getSection().getRemoteId());
        assertEquals(1, views(activity.findViewById(R.id.section_container), v -> v instanceof SectionScrubber).size());
        TextView play = SectionOtherPagesTest.audioItem(activity).findViewById(R.id.audio_play_button);
        // The shadow player is given media info for the audio URL, a 60000 ms duration and no
        // preparation delay, so play can start and the button's label turns to audio_stop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SectionOtherPagesTest.AUDIO_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play.performClick();
        settle();
        assertEquals(app().getString(R.string.audio_stop), play.getText().toString());
        // The second click stops playback before the test ends.
        play.performClick();
        settle();
    }

    /** Items a fetch brings while pages are being made get pages when those are made: a post to the user's magazine, seen after ten minutes away. */
    @Test
    public void itemsFetchedDuringAPageBuildGetPages() {
        openFirstSection();
        // A magazine of the user's holding two items is opened once and then taken through pause,
        // stop and destroy.
        String id = SectionMenuTest.magazine(FlipboardManager.instance.getUser().uid, "boat-log", "Boat Log", "", "", "\"world-1\", \"deals-1\"");
        Section2 log = SectionMenuTest.linkedSection(id, "Boat Log");
        ActivityController<SectionTabletActivity> first = Robolectric.buildActivity(SectionTabletActivity.class, log.getLaunchIntent(app(), new Bundle())).setup();
        settle();
        first.pause().stop().destroy();
        // The status reaches the app only through a fetch when the magazine is opened again.
        // boat-post must get a page and must not be left waiting in visibleItems.
        TestFlipboardApplication.server.addItem(id, "{\"type\": \"status\", \"service\": \"flipboard\", \"id\": \"boat-post\", \"text\": \"Boats are in\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        SectionFragment f = fragment(openSection(log));
        assertTrue(pageOf(f, "boat-post") >= 0);
        assertFalse(f.visibleItems.contains(f.getSection().findItem("boat-post")));
    }

    /** On odd feeds: an item of no type is left out, a status with no service has its row; a pinned item takes the place of its copy that stands for the section. */
    @Test
    public void untypedServicelessAndPinnedItemsGetPages() {
        openFirstSection();
        // The untyped item wraps a child, and it must get no page, while the status with no
        // service does. The result is a single page with loose-status alone.
        TestFlipboardApplication.server.addItem("topic/loose-ends", "{\"type\": \"status\", \"id\": \"loose-status\", \"text\": \"No service named.\", \"authorDisplayName\": \"Ana Ruiz\"}");
        TestFlipboardApplication.server.addItem("topic/loose-ends", "{\"id\": \"loose-untyped\", \"items\": [{\"type\": \"status\", \"id\": \"loose-inner\", \"text\": \"Inside.\"}]}");
        SectionTabletActivity loose = ItemActionsTest.openLoaded("topic/loose-ends", "Loose Ends");
        assertEquals(List.of(List.of("loose-status")), fragment(loose).groups.stream().map(SectionTest::ids).toList());
        View status = ItemActionsTest.itemView(loose, "loose-status");
        // The first text of the status's AttributionTablet must be the item's authorDisplayName.
        assertEquals("Ana Ruiz", ItemActionsTest.texts(views(status, v -> v instanceof AttributionTablet).get(0)).get(0));
        // In the odds-and-ends feed, only the pinned item is paged and its copy gets no page of
        // its own.
        SectionFragment odds = fragment(ItemActionsTest.openLoaded("topic/odds-and-ends", "Odds and Ends"));
        assertEquals(List.of(List.of("odds-pinned")), odds.groups.stream().map(SectionTest::ids).toList());
    }

    /** Template rules: pictures score by the area they get, statuses prefer small areas; a page takes the next items. */
    @Test
    public void templatesFitTheNextItemsByScore() {
        openFirstSection();
        GroupTemplate twoUp = FlipboardApplication.instance.getTemplate("TwoUp");
        GroupTemplate backup = FlipboardApplication.instance.getTemplate("Backup");
        LayoutArea whole = backup.getAreas(false).get(0);
        LayoutArea half = twoUp.getAreas(false).get(0);
        FeedItem picture = new FeedItem();
        picture.type = "image";
        FeedItem status = new FeedItem();
        status.type = "status";
        // Both score calls use the same 1000 × 800 size, so only the area differs. A picture must
        // score higher in Backup's first area, and a status higher in TwoUp's.
        assertTrue(Group.score(1000, 800, whole, null, picture, false) > Group.score(1000, 800, half, null, picture, false));
        assertTrue(Group.score(1000, 800, half, null, status, false) > Group.score(1000, 800, whole, null, status, false));
        // The pool holds a status, a picture and a FeedItem with no type.
        List<FeedItem> pool = new ArrayList<>(List.of(status, picture, new FeedItem()));
        // The TwoUp group takes the status and the picture and leaves the untyped item out. The
        // pool still has three items afterwards, so building a Group does not remove items from
        // the list it is given.
        Group group = new Group(null, twoUp, pool, null, false, 1000, 800);
        assertEquals(2, group.items.size());
        assertTrue(group.items.contains(status) && group.items.contains(picture));
        assertEquals(3, pool.size());
        // A Pagebox group built from the same pool must score below the TwoUp group, so scores
        // rank how well different templates fit the same items.
        Group unfit = new Group(null, FlipboardApplication.instance.getTemplate("Pagebox"), pool, null, false, 1000, 800);
        assertTrue(unfit.score < group.score);
    }
}
