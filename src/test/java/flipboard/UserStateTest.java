/*
 * Checks how the user's sections and state are stored, restored after a restart, and synced with
 * the local server the app points at. Tests create a user through signIn, change it, call
 * scheduleSyncSoon and then wait on the revision (rev) or on the visible section ids (ids). push
 * plays another client writing to the server, sync runs one explicit sync and returns its outcome.
 * timerPassed and settle order the test after the app's timer and background queue. A restart is
 * played by cancelling FlipboardManager.instance.timer and building a new FlipboardManager on the
 * same application.
 */
package flipboard;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.FirstRunActivity;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.model.CategoryEntry;
import flipboard.model.FeedItem;
import flipboard.model.OverrideFilter;
import flipboard.model.UsageNavigation;
import flipboard.model.UsagePages;
import flipboard.model.UsageSectionState;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.TocBuildListener;
import flipboard.util.TocBuilder;

/**
 * The user's sections and state survive a restart and are synced with the server; then
 * the rules of syncing, muting and building the starting sections.
 */
public class UserStateTest extends AppHarness {

    @Test
    public void sectionsAndStateSurviveRestartAndReachOtherClients() throws Exception {
        FirstRunActivity firstRun = start(launcher());
        // doneSelecting(null) finishes first run without going through the picker.
        firstRun.doneSelecting(null);
        waitFor("the home screen", firstRun::isFinishing);
        settle();
        User user = FlipboardManager.instance.getUser();
        assertTrue(user.isLoggedIn());
        assertTrue("first run ends with the user state synced", user.hasUserState());
        // This is the revision after first run's sync; the push below must raise it by exactly
        // one.
        int revision = rev(user);
        // The user moves the last section to the top, deletes one and mutes an author.
        List<Section2> moved = new ArrayList<>(user.sections);
        // Moves the last section to index 1. Starting from first run's [cover, News, Tech, Social,
        // Travel, EP], the list becomes [cover, EP, News, Tech, Social, Travel], and once
        // Technology is deleted the visible ids match the expected list below.
        moved.add(1, moved.remove(moved.size() - 1));
        user.removeSections(moved, true);
        user.deleteSection(user.findSection("topic/technology"));
        Section2 news = user.findSection("topic/news");
        // The author of news's first item is muted; that item must still count as muted after the
        // restart and on another device.
        FeedItem muted = news.getItems().get(0);
        user.muteAuthor(muted, news);
        user.scheduleSyncSoon();
        // All three changes go out in one push, so the revision rises by exactly one.
        waitFor("the push", () -> rev(user) == revision + 1);
        settle();
        List<String> expected = List.of("topic/editors-picks", "topic/news", "social", "topic/travel");
        assertEquals(expected, ids(user));

        // A restart on the same store; the old process's timer ends with it.
        FlipboardManager.instance.timer.cancel();
        // A new FlipboardManager on the same application reads what the first one stored.
        User restarted = new FlipboardManager(RuntimeEnvironment.getApplication()).getUser();
        assertEquals(user.uid, restarted.uid);
        assertEquals(expected, ids(restarted));
        for (Section2 section : restarted.getVisibleSections()) {
            // Items are loaded per section from the store and must match the first user's item
            // ids, in order.
            restarted.loadSectionItems(section);
            assertEquals(itemIds(user.findSection(section.getRemoteId())), itemIds(section));
        }
        // News keeps its three items, the muted one included: muting acts on what is shown, and
        // getItems still holds everything stored.
        assertEquals(3, itemIds(restarted.findSection("topic/news")).size());
        // The two user states are compared through their serialised JSON.
        assertEquals(json(user.copyUserState()), json(restarted.copyUserState()));
        assertTrue(restarted.isItemMuted(muted, "topic/news"));
        settle();

        // Another device of the same user, with nothing stored, gets it all from the server.
        User other = new FlipboardManager(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // The wrapper prefixes every database name with other-, so this manager opens its own
            // empty databases under the same application: a device with nothing stored.
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("other-" + name);
            }
        }).getUser();
        assertEquals(List.of(), ids(other));
        // One explicit sync brings over the sections in the pushed order, the revision and the
        // mute.
        assertEquals(FlipboardEvent.SYNC_SUCCEEDED, sync(other));
        assertEquals(expected, ids(other));
        assertEquals(rev(user), rev(other));
        assertTrue(other.isItemMuted(muted, "topic/news"));
        // The news items arrive after the sync, loaded separately.
        waitFor("the other device's items", () -> other.findSection("topic/news").isLoaded());
        settle();
    }

    @Test
    public void serverStateReplacesSectionsInServerOrderUnlessEmpty() throws Exception {
        User user = signIn("7001", "topic/news", "topic/sports", "topic/art");
        // Another client, basing its write on revision 0, replaces sports with food and changes
        // the order; the server's revision becomes 1.
        push("7001", 0, "topic/art", "topic/food", "topic/news");
        assertEquals(FlipboardEvent.SYNC_SUCCEEDED, sync(user));
        assertEquals(List.of("topic/art", "topic/food", "topic/news"), ids(user));
        // The cover stories section stays among the user's sections although the pushed state does
        // not list it.
        assertTrue(user.sections.contains(user.getCoverStories()));
        // A server state without sections deletes nothing.
        push("7001", 1);
        assertEquals(FlipboardEvent.SYNC_SUCCEEDED, sync(user));
        assertEquals(2, rev(user));
        assertEquals(List.of("topic/art", "topic/food", "topic/news"), ids(user));
        settle();
    }

    @Test
    public void staleRevisionLosesToServerStateAfterSync() throws Exception {
        User user = signIn("7002", "topic/news", "topic/sports", "topic/art");
        // The server moves to revision 1 before the user deletes sports while still at revision 0.
        // The stale local change loses: sports comes back, art goes, and the revision stays at the
        // server's 1.
        push("7002", 0, "topic/sports", "topic/news");
        user.deleteSection(user.findSection("topic/sports"));
        user.scheduleSyncSoon();
        waitFor("the server's state", () -> ids(user).equals(List.of("topic/sports", "topic/news")));
        settle();
        assertEquals(1, rev(user));
    }

    @Test
    public void changeMadeWhileAPushIsUnderwayIsPushedNext() throws Exception {
        User user = signIn("7005", "topic/news", "topic/sports", "topic/art");
        // The first push waits for the network while the user makes a second change.
        CompletableFuture<Void> network = new CompletableFuture<>();
        // Occupies the app's background thread with a join on the future, which returns only after
        // complete(null) below, so the first push cannot finish before the second change.
        FlipboardManager.instance.runInBackground(network::join);
        user.deleteSection(user.findSection("topic/art"));
        user.scheduleSyncSoon();
        // Ensures the debounced push for the first change has left the timer before the second
        // change is made.
        timerPassed();
        user.deleteSection(user.findSection("topic/sports"));
        network.complete(null);
        // The second change must go out as a push of its own: 0 from signIn, 1 for art's deletion,
        // 2 for sports', leaving only news.
        user.scheduleSyncSoon();
        settle();
        assertEquals(2, rev(user));
        assertEquals(List.of("topic/news"), ids(user));
    }

    @Test
    public void changesArePushedOnlyWhenLoggedInWithMoreThanOneSection() throws Exception {
        // A fresh user has no uid, so nothing is pushed and the revision stays at -1.
        User user = FlipboardManager.instance.getUser();
        user.addSectionAndSync(section("topic/news"), false, null);
        user.scheduleSyncSoon();
        settle();
        assertEquals(List.of("topic/news"), ids(user));
        assertEquals(-1, rev(user));
        // Signing in as 7003 with art pushes revision 0. Leaving only the cover stories (a single
        // section) is then never pushed, so the revision stays 0 even though the visible list is
        // empty.
        signIn("7003", "topic/art");
        user.removeSections(List.of(user.getCoverStories()), true);
        user.scheduleSyncSoon();
        settle();
        assertEquals(List.of(), ids(user));
        assertEquals(0, rev(user));
    }

    @Test
    public void mutedAuthorsSourcesAndStatusItemsAreHidden() {
        User user = FlipboardManager.instance.getUser();
        FeedItem ana = item("post", "ana", "example.com");
        FeedItem ben = item("post", "ben", "example.com");
        FeedItem spam = item("post", "cal", "spam.example");
        FeedItem status = item("status", "dee", "social.example");
        Section2 news = user.addSectionAndSync(section("topic/news"), false, null);
        news.setItems(new ArrayList<>(List.of(ana, ben, spam, status)));
        assertEquals(4, news.getFilteredItems().size()); // the section shows all of them
        // Muting ana through news hides her item in news only; in topic/art she is not muted.
        user.muteAuthor(ana, news);
        assertEquals(List.of(ben, spam, status), news.getFilteredItems());
        assertFalse(user.isItemMuted(ana, "topic/art"));
        // Muting with a null section mutes the author in every section.
        user.muteAuthor(ben, null);
        assertEquals(List.of(spam, status), news.getFilteredItems());
        assertTrue(user.isItemMuted(ben, "topic/art"));
        FeedItem group = item("group", "eve", null);
        // A group item counts as muted when an item it contains is muted.
        group.items = List.of(ben);
        assertTrue(user.isItemMuted(group, "topic/art"));
        // muteItemAuthor on fay's item from spam.example also mutes cal's item from the same
        // domain, so it is the source that is muted, not only the author.
        user.muteItemAuthor(item("post", "fay", "spam.example"));
        assertTrue(user.isItemMuted(spam, "topic/art"));
        assertEquals(List.of(status), news.getFilteredItems());
        // Status items stay shown until show_status_updates is false; commit writes the preference
        // before the next check.
        assertFalse(user.isItemMuted(status, "topic/art"));
        FlipboardManager.instance.prefs.edit().putBoolean("show_status_updates", false).commit();
        assertTrue(user.isItemMuted(status, "topic/art"));
        assertEquals(List.of(), news.getFilteredItems());
    }

    @Test
    public void startingSectionsFollowCategoryServiceAndOverrideRules() throws Exception {
        FirstRunActivity firstRun = start(new Intent(RuntimeEnvironment.getApplication(), FirstRunActivity.class));
        waitFor("the app to be ready", FlipboardManager.instance::isReady);
        idleBackground(); // first run's view loads the config again: the overrides go on the new one
        // Three overrides are set. Art is at position 0 with no filter. Film is at -1, filtered to
        // this device's model. Food is at -1, for a model no device has. In the result art is
        // first, film is last and food is absent.
        FlipboardManager.instance.getConfig().tocOverrides = List.of(
                override("topic/art", 0, null), override("topic/film", -1, List.of(Build.MODEL)),
                override("topic/food", -1, List.of("no such model")));
        UsagePages config = FlipboardManager.instance.loadFirstLaunchConfig();
        // flipboard is inserted as the second default entry.
        config.defaults.add(1, entry("flipboard"));
        // buildToc runs on the test thread here, so the sections are in place as soon as it
        // returns.
        TocBuilder.buildToc(firstRun, config, new LinkedHashSet<>(List.of(entry("topic/travel"), entry("topic/sports"), entry("topic/news"))),
                new TocBuildListener(firstRun));
        User user = FlipboardManager.instance.getUser();
        // Travel comes first in the selected set but after social and flipboard in the result, so
        // the set's order does not decide the sections' order.
        assertEquals(List.of("topic/art", "topic/news", "topic/sports", "social", "flipboard", "topic/travel",
                "topic/editors-picks", "topic/film"), ids(user));
        assertTrue(user.findSection("social").isPlaceholder());
        assertFalse(user.findSection("topic/news").isPlaceholder());
        // First run must finish before the test ends, so the build's follow-up work is complete.
        waitFor("the build", firstRun::isFinishing);
        settle();
    }

    @Test
    public void unpushedStateIsStoredAndPushedAfterRestart() throws Exception {
        User user = signIn("7004", "topic/news", "topic/art");
        FeedItem ana = item("post", "ana", "example.com");
        user.muteAuthor(ana, user.findSection("topic/news"));
        user.muteAuthor(item("post", "ben", "example.com"), null);
        user.muteItemAuthor(item("post", "cal", "spam.example"));
        user.setUserInfo(new JsonObject().set("name", "Ana").set("topics", List.of("art")));
        // The feed state is serialised before the restart so it can be compared with the restarted
        // user's.
        String before = json(user.copyUserState().feedData.feedState);
        // The process ends before the 5 s debounce pushes the change.
        FlipboardManager.instance.timer.cancel();
        User restarted = new FlipboardManager(RuntimeEnvironment.getApplication()).getUser();
        // The new manager pushes what the old one stored but never sent: revision 0 from signIn
        // becomes 1.
        waitFor("the push after the restart", () -> rev(restarted) == 1);
        settle();
        assertEquals(before, json(restarted.copyUserState().feedData.feedState));
        assertTrue(restarted.isItemMuted(ana, "topic/news"));
        assertEquals("Ana", restarted.getUserInfo().getString("name"));
    }

    /** A logged-out user logs in as uid, adds the sections and waits for the first push (revision 0). */
    private static User signIn(String uid, String... ids) {
        // Works on FlipboardManager.instance's user. Sections are added one by one and a single
        // scheduleSyncSoon sends them, taking the revision from -1 to 0.
        User user = FlipboardManager.instance.getUser();
        user.setUid(uid);
        for (String id : ids) {
            user.addSectionAndSync(section(id), false, null);
        }
        user.scheduleSyncSoon();
        waitFor("the first push", () -> rev(user) == 0);
        settle();
        return user;
    }

    /** Another client of the user pushes a state listing these sections, based on the revision. */
    private static void push(String uid, int revision, String... ids) throws Exception {
        // A state built without a previous one holds only the listed sections, each made through
        // toStateSection of a new Section2 for that id.
        UsageSectionState state = new UsageSectionState((UsageSectionState) null);
        for (String id : ids) {
            state.addSection(section(id).toStateSection());
        }
        // The revision in the query is the one the write is based on. The body is the state as
        // ItemArchiveWriter serialises it, and the reply must report success.
        HttpURLConnection http = (HttpURLConnection) new URL(serverUrl("updateUserState?userid=" + uid + "&revision=" + revision)).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(ItemArchiveWriter.toBytes(state));
        assertTrue(new String(http.getInputStream().readAllBytes(), UTF_8).contains("\"success\":true"));
    }

    /** Syncs the user with the server and returns the outcome. */
    private static FlipboardEvent sync(User user) {
        // Only the first SYNC_SUCCEEDED or SYNC_FAILED is kept: other events are skipped, and
        // compareAndSet ignores any later outcome.
        AtomicReference<FlipboardEvent> outcome = new AtomicReference<>();
        user.syncWithCallback((sender, event, data) -> {
            if (event == FlipboardEvent.SYNC_SUCCEEDED || event == FlipboardEvent.SYNC_FAILED) {
                outcome.compareAndSet(null, event);
            }
        });
        waitFor("the sync", () -> outcome.get() != null);
        return outcome.get();
    }

    /** Waits until the app's timer tasks due within 200 ms (e.g. scheduleSyncSoon's push) have run. */
    private static void timerPassed() {
        AtomicBoolean done = new AtomicBoolean();
        // A java.util.Timer runs its tasks one at a time in order of due time, so this marker, due
        // in 200 ms, runs after every task due earlier.
        FlipboardManager.instance.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                done.set(true);
            }
        }, 200);
        waitFor("the timer", done::get);
    }

    /** Waits until those timer tasks and the background work queued so far are done. */
    private static void settle() {
        timerPassed();
        // The marker is queued only after the timer's tasks have run, so any background work those
        // tasks queued comes before it.
        AtomicBoolean done = new AtomicBoolean();
        FlipboardManager.instance.runInBackground(() -> done.set(true));
        waitFor("the background work", done::get);
    }

    private static int rev(User user) {
        // The revision is read from a copy of the state; in these tests it is -1 before the first
        // push.
        return user.copyUserState().getRevision();
    }

    private static List<String> ids(User user) {
        List<String> ids = new ArrayList<>();
        user.getVisibleSections().forEach(section -> ids.add(section.getRemoteId()));
        return ids;
    }

    private static List<String> itemIds(Section2 section) {
        List<String> ids = new ArrayList<>();
        // A section whose items were never loaded gives an empty list rather than failing.
        if (section.getItems() != null) {
            section.getItems().forEach(item -> ids.add(item.id));
        }
        return ids;
    }

    private static Section2 section(String id) {
        return new Section2(id, id, "flipboard", null, false);
    }

    private static CategoryEntry entry(String id) {
        CategoryEntry entry = new CategoryEntry();
        entry.remoteId = id;
        entry.title = id;
        return entry;
    }

    private static UsageNavigation override(String id, int position, List<String> models) {
        UsageNavigation override = new UsageNavigation();
        override.entry = entry(id);
        override.position = position;
        // Without models the override has no filter, as with art, which is placed on this device.
        if (models != null) {
            override.filter = new OverrideFilter();
            override.filter.models = models;
        }
        return override;
    }

    private static FeedItem item(String type, String author, String domain) {
        FeedItem item = new FeedItem();
        item.type = type;
        // Item ids are the author's name plus -1, so each author's test item has its own id.
        item.id = author + "-1";
        item.authorUsername = author;
        item.authorURL = "https://example.com/people/" + author;
        item.sourceDomain = domain;
        return item;
    }

    private static String json(Object value) throws Exception {
        // Serialises with the app's own writer, so two values compare equal when they serialise to
        // the same string.
        return new String(ItemArchiveWriter.toBytes(value), UTF_8);
    }
}
