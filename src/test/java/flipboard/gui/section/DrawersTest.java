/*
 * Drives the section screen's left drawer (profile, tabs, sections grid or list, magazines) and
 * right drawer (content guide, search) through Robolectric on a large landscape tablet. It then
 * checks the rules underneath: sync of moved and removed sections, picture-fetch timing, tile
 * pairing and refused requests. The helpers at the top reach the screen, move the drawers and
 * fingers, and read text, tiles and pictures off the views. Drawers move by stepping the main
 * looper and calling computeScroll; fingers move by dispatching MotionEvents. press, longPress,
 * dragTo and release share downX and downY, so a drag or release must follow a press on the same
 * list. Server-side state is read and written over HTTP.
 */
package flipboard.gui.section;

import static flipboard.gui.section.SectionTest.fragment;
import static flipboard.gui.section.SectionTest.openFirstSection;
import static flipboard.gui.section.SectionTest.openSection;
import static flipboard.gui.section.SectionTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.askerov.dynamicgid.DynamicGridView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import flipboard.AppHarness;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.SwitchContentGuideActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.ActionBarItem;
import flipboard.gui.personal.FLDrawerLayout;
import flipboard.gui.personal.SectionListFragment;
import flipboard.gui.personal.TabStripStatic;
import flipboard.gui.personal.TocGridTile;
import flipboard.json.ItemArchiveWriter;
import flipboard.model.UsageSectionState;
import flipboard.model.UsageSection;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Account;
import flipboard.service.Section2;
import flipboard.service.User;

/**
 * The section screen's drawers, from the launcher on: the user's sections and magazines
 * (left), the content guide and search (right); then the rules they rest on.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class DrawersTest extends AppHarness {

    // --- The way there, and what is read off the screen.

    /** Goes through first run as openFirstSection does, up to the launcher's next start. */
    static User firstRun() {
        // Returns the app's user once the home intent has been taken and background work drained;
        // the home itself is not started, so the caller picks the screen to open.
        FirstRunActivity firstRun = start(launcher());
        doneButton(firstRun).performClick();
        waitFor("the home", firstRun::isFinishing);
        nextStarted();
        idleBackground();
        return FlipboardManager.instance.getUser();
    }

    /** The section screen the launcher opens after first run. */
    static SectionTabletActivity launchSectionScreen() {
        // After first run the launcher leads to the section screen; settle lets its first fetches
        // land before the caller reads it.
        SectionTabletActivity activity = start(launcher());
        settle();
        return activity;
    }

    static FLDrawerLayout drawers(Activity activity) {
        return (FLDrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs frames until the drawers' slides end: on each frame the host draws, the drawer layout
     * moves its drawers on (computeScroll). */
    static void slideDrawers(Activity activity) {
        // Forty frames of 16 ms give 640 ms of looper time. computeScroll is called after each
        // frame in place of the draw that would call it, so the drawer positions move on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawers(activity).computeScroll();
        }
        settle();
    }

    static void openDrawer(Activity activity, int gravity) {
        drawers(activity).openDrawer(gravity);
        slideDrawers(activity);
    }

    static List<String> tabs(Activity activity) {
        List<String> titles = new ArrayList<>();
        TabStripStatic strip = (TabStripStatic) activity.findViewById(R.id.personal_tabs);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    static ViewPager personalPager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.personal_pager);
    }

    static DynamicGridView grid(Activity activity) {
        // The first DynamicGridView found under the left drawer.
        return (DynamicGridView) views(activity.findViewById(R.id.left_drawer), v -> v instanceof DynamicGridView).get(0);
    }

    /** The grid's position of the user's section of the id. */
    static int tile(DynamicGridView grid, String remoteId) {
        // Walks every adapter position, not only the cells on screen; when no section has the id,
        // the test fails.
        for (int i = 0; i < grid.getCount(); i++) {
            if (remoteId.equals(((Section2) grid.getItemAtPosition(i)).getRemoteId())) {
                return i;
            }
        }
        throw new AssertionError("no tile of " + remoteId);
    }

    static View cell(AbsListView list, int position) {
        // Adapter position minus the first visible position gives the child index; a position that
        // is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tap(AbsListView list, int position) {
        // performItemClick calls the list's item click listener as a tap would, without any touch
        // events.
        list.performItemClick(cell(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Where the finger was last put down. */
    private static float downX;
    private static float downY;

    /** Puts a finger down on the middle of the list's cell at the position. */
    static void press(AbsListView list, int position) {
        View cell = cell(list, position);
        // The centre is in the list's own coordinates, which is where the list reads its touch
        // events.
        downX = cell.getLeft() + cell.getWidth() / 2f;
        downY = cell.getTop() + cell.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, downX, downY);
    }

    /** Presses the list's cell at the position long enough for a long press. */
    static void longPress(AbsListView list, int position) {
        press(list, position);
        // Idles the looper past the tap and long-press timeouts plus 100 ms, so the long-press
        // callback fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
    }

    /** Lifts the pressed finger where it was put down. */
    static void release(AbsListView list) {
        // Lifting at the point where the finger went down means no movement happened.
        touch(list, MotionEvent.ACTION_UP, downX, downY);
        settle();
    }

    /** Moves the pressed finger, as a finger moves, to the middle of the view (in the list's
     * coordinates), and lifts it there. */
    static void dragTo(AbsListView list, View target) {
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        // Eight moves in 1/8 steps, each followed by 50 ms, 400 ms in all. For example, from x 100
        // to x 300 the moves go to 125, 150 and on to 300, so the last move is already over the
        // target before the up.
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, downX + (x - downX) * step / 8, downY + (y - downY) * step / 8);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** Presses the list's row at from and drags it, a row at a time as a finger does, over the row at to, where it lifts. */
    static void drag(AbsListView list, int from, int to) {
        // Unlike dragTo, this helper puts the finger down itself and leaves downX and downY
        // untouched.
        View row = cell(list, from);
        float x = row.getLeft() + row.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f);
        for (int position = from; position != to; ) {
            // One row per step towards to, with 250 ms before each move; from 4 to 1 the finger
            // passes over rows 3, 2 and 1.
            position += to > from ? 1 : -1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            View over = cell(list, position);
            touch(list, MotionEvent.ACTION_MOVE, x, over.getTop() + over.getHeight() / 2f);
        }
        // A last 250 ms over the target row before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        View last = cell(list, to);
        touch(list, MotionEvent.ACTION_UP, x, last.getTop() + last.getHeight() / 2f);
        settle();
    }

    static List<String> visibleIds(User user) {
        List<String> ids = new ArrayList<>();
        for (Section2 section : user.getVisibleSections()) {
            ids.add(section.getRemoteId());
        }
        return ids;
    }

    /** The ids of the user's sections as the server stand-in keeps them. */
    static List<String> serverIds(User user) {
        try (InputStream in = new URL(serverUrl("userSync?userid=" + user.uid + "&revision=-2")).openStream()) {
            List<String> ids = new ArrayList<>();
            // Reads the stored state's feedData.feedState blocks in order; a reply without a state
            // gives an empty list.
            JsonElement state = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("state");
            if (state != null) {
                for (JsonElement block : state.getAsJsonObject().getAsJsonObject("feedData").getAsJsonObject("feedState").getAsJsonArray("blocks")) {
                    ids.add(block.getAsJsonObject().get("remoteid").getAsString());
                }
            }
            return ids;
        } catch (java.io.IOException e) {
            // I/O failures become AssertionError, so callers such as the condition in synced need
            // no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Pushes the user's pending change now and waits until the server keeps the user's sections. */
    static void synced(User user) {
        user.scheduleSyncSoon();
        // Polls until the server's list equals the user's visible ids, order included.
        waitFor("the synced sections", () -> serverIds(user).equals(visibleIds(user)));
    }

    /** The picture an image view shows: its bitmap, or null for none or a drawable of the app's. */
    static Bitmap picture(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only a BitmapDrawable has a picture to compare; any other drawable counts as none.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Only shown views count, so the titles of hidden tiles drop out.
        for (View view : views(root, v -> v.getId() == id && v.isShown())) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The rows of a search view's list, each as its header's text or its tiles' titles. */
    static List<List<String>> rows(View searchView) {
        ListView list = (ListView) searchView.findViewById(R.id.search_results);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are plain TextViews; any other row is a tile row, read as its shown tile
            // titles.
            rows.add(row instanceof TextView ? List.of(((TextView) row).getText().toString()) : texts(row, R.id.search_tile_title));
        }
        return rows;
    }

    /** The tile of the search view's list titled so. */
    static View searchTile(View searchView, String title) {
        // The title's parent is the tile itself; get(0) fails when no tile carries the title.
        return (View) views(searchView, v -> v.getId() == R.id.search_tile_title
                && title.equals(((TextView) v).getText().toString())).get(0).getParent();
    }

    static void search(View searchView, String query) {
        EditText field = (EditText) searchView.findViewById(R.id.search_query);
        field.setText(query);
        // IME_ACTION_SEARCH runs the field's editor action as the keyboard's search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The item of the section page's menu, as its action bar shows it. */
    static ActionBarItem menuItem(SectionFragment f, int id) {
        // The menu belongs to the page the pager shows now, so it follows page turns.
        return ((SectionLayout) f.pagerView.getPageView(f.pagerView.getCurrentIndex())).menu.findItem(id);
    }

    /** Another device of the user leaves the user these sections; the user then syncs with the server. */
    static void changedElsewhere(User user, List<Section2> sections) {
        // The write is based on the user's current revision, so the server accepts it as the next
        // one. One sync then pulls the state back and must succeed.
        UsageSectionState state = new UsageSectionState((UsageSectionState) null);
        for (Section2 section : sections) {
            state.addSection(section.toStateSection());
        }
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(serverUrl("updateUserState?userid=" + user.uid
                    + "&revision=" + user.copyUserState().getRevision())).openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(ItemArchiveWriter.toBytes(state));
            assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        AtomicReference<FlipboardEvent> outcome = new AtomicReference<>();
        user.syncWithCallback((sender, event, data) -> {
            if (event == FlipboardEvent.SYNC_SUCCEEDED || event == FlipboardEvent.SYNC_FAILED) {
                outcome.compareAndSet(null, event);
            }
        });
        waitFor("the sync", () -> outcome.get() != null);
        assertEquals(FlipboardEvent.SYNC_SUCCEEDED, outcome.get());
        settle();
    }

    /** Gives the user the app's own account, as signing in does. */
    static void signIn(User user, String name) {
        // Gives the user an account for the app's own service, with the user's id, profile/uid as
        // its section key, and an image from the local server as its item id.
        UsageSection info = new UsageSection();
        info.service = "flipboard";
        info.userId = user.uid;
        info.title = name;
        info.sectionKey = "profile/" + user.uid;
        info.setItemId(serverUrl("images/ana.png"));
        user.addAccount(new Account(info));
        settle();
    }

    /** Makes the stand-in keep a magazine of the user's, which no other test reads. */
    static String addMagazine(User user, String name, String title) {
        String remoteId = "magazine/" + user.uid + "/" + name;
        // The user owns the magazine, which holds travel-1 and science-1; the magazines test later
        // finds travel-1 among the opened magazine's items.
        TestFlipboardApplication.server.addMagazine(remoteId, "{\"title\": \"" + title + "\", \"description\": \"Kept by the drawers' tests.\", \"owner\": \""
                + user.uid + "\", \"contributors\": [], \"followers\": [], \"charges\": [], \"itemIds\": [\"travel-1\", \"science-1\"]}");
        return remoteId;
    }

    // --- What the user does.

    /** The profile panel shows the account and its unread notifications, and opens its profile; the tabs switch the pages. */
    @Test
    public void leftDrawerShowsTheProfileAndTabsThatSwitchPages() {
        User user = firstRun();
        // The magazine exists on the server before the screen asks, so the second tab can appear.
        addMagazine(user, "drawer-notes", "Drawer Notes");
        signIn(user, "Sam Rivera");
        // The notifications, fetched anew once the user watches them, are unread.
        user.subscribeNotifications();
        // refresh fetches the notifications now, and waiting on the unread count makes sure they
        // have arrived.
        user.getNotificationsSection().refresh(false, null, false, null);
        waitFor("the notifications", () -> user.unreadNotificationCount > 0);
        // Holding the background thread while the screen starts shows the tabs before the
        // magazines are fetched; releasing it lets the second tab appear.
        CountDownLatch held = holdBackground();
        SectionTabletActivity activity = start(launcher());
        // idle runs only the main-thread work due now, without advancing time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no magazines known yet", List.of("Your sections"), tabs(activity));
        held.countDown();
        settle();
        openDrawer(activity, GravityCompat.START);
        assertEquals(List.of("Your sections", "Your magazines"), tabs(activity));

        View profile = activity.findViewById(R.id.left_drawer_profile);
        assertEquals("Sam Rivera", ((TextView) profile.findViewById(R.id.spine_name)).getText().toString());
        Bitmap avatar = picture((ImageView) profile.findViewById(R.id.spine_avatar));
        assertNotNull(avatar);
        assertEquals(24, avatar.getWidth());
        View badge = profile.findViewById(R.id.menu_notifications);
        assertTrue(badge.isShown());
        // The badge shows the same unread count the user holds.
        assertEquals(String.valueOf(user.unreadNotificationCount), ((TextView) badge.findViewById(R.id.action_item_badge)).getText().toString());

        ViewPager pager = personalPager(activity);
        assertEquals(0, pager.getCurrentItem());
        ((TabStripStatic) activity.findViewById(R.id.personal_tabs)).getChildAt(1).performClick();
        settle();
        // Tab 1 turns the pager to page 1, and tab 0 turns it back to page 0.
        assertEquals(1, pager.getCurrentItem());
        ((TabStripStatic) activity.findViewById(R.id.personal_tabs)).getChildAt(0).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());

        // A signed-in user's profile opens the user's own profile.
        profile.findViewById(R.id.spine_name).performClick();
        // The click starts a section screen, and that screen shows the user's own profile.
        assertTrue(fragment(start(nextStarted())).getSection().isOwnProfile());
    }

    /** A tile per section with its picture; a tile opens its section, the last one the guide, a locked one the sign-in. */
    @Test
    public void sectionsGridOpensSectionsTheGuideAndServiceLogins() {
        SectionTabletActivity activity = openFirstSection();
        User user = FlipboardManager.instance.getUser();
        openDrawer(activity, GravityCompat.START);
        DynamicGridView grid = grid(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The cell at index 1 is the hidden one, so its title is taken as null; every other
            // child is a TocGridTile.
            titles.add(i == 1 ? null : ((TocGridTile) grid.getChildAt(i)).titleView.getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (Section2 section : user.sections) {
            expected.add(section.getTitle());
        }
        // The expected list is the sections' titles in order, a null at index 1 and the
        // more-sections tile last. For example, titles [A, B, C] give [A, null, B, C, More].
        expected.add(1, null);
        expected.add(activity.getString(R.string.more_sections));
        assertEquals(expected, titles);
        Bitmap technology = picture(((TocGridTile) cell(grid, tile(grid, "topic/technology"))).thumbView);
        assertEquals(List.of(64, 40), List.of(technology.getWidth(), technology.getHeight()));

        // A tap opens the tile's section in the same activity and closes the drawer.
        tap(grid, tile(grid, "topic/technology"));
        slideDrawers(activity);
        assertEquals("topic/technology", fragment(activity).getSection().getRemoteId());
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.START));

        openDrawer(activity, GravityCompat.START);
        // The last tile, more sections, closes the left drawer and opens the right one.
        tap(grid, grid.getCount() - 1);
        slideDrawers(activity);
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.START));
        assertTrue(drawers(activity).isDrawerOpen(GravityCompat.END));

        // Another device of the user drops the social section and adds it again: the user has no
        // account with that service, so the section waits for one.
        List<Section2> others = user.getVisibleSections();
        Section2 social = user.findSection("social");
        // others holds the visible sections minus social and is sent as the other device's state.
        others.remove(social);
        changedElsewhere(user, others);
        assertNull(user.findSection("social"));
        others.add(social);
        changedElsewhere(user, others);
        assertTrue(user.findSection("social").needsLogin());
        openDrawer(activity, GravityCompat.START);
        tap(grid, tile(grid, "social"));
        // A section that needs a login starts the service login instead of opening, so the section
        // shown stays technology.
        Intent login = nextStarted();
        assertEquals(ServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("social", login.getStringExtra("service"));
        assertEquals("topic/technology", fragment(activity).getSection().getRemoteId());
    }

    /** A tile long-pressed and dragged moves its section; dropped on the trash, deletes it; both reach the server. */
    @Test
    public void sectionsGridReordersAndDeletesByDragging() {
        SectionTabletActivity activity = openFirstSection();
        User user = FlipboardManager.instance.getUser();
        openDrawer(activity, GravityCompat.START);
        DynamicGridView grid = grid(activity);
        // Travel dragged onto the tile of news takes its place.
        List<String> expected = visibleIds(user);
        // Travel is taken out and put at news's index, pushing news one back. For example, [news,
        // tech, social, travel] becomes [travel, news, tech, social].
        expected.remove("topic/travel");
        expected.add(expected.indexOf("topic/news"), "topic/travel");
        longPress(grid, tile(grid, "topic/travel"));
        // A long press puts the grid into edit mode, and the drop ends it.
        assertTrue(grid.isEditMode());
        dragTo(grid, cell(grid, tile(grid, "topic/news")));
        assertFalse(grid.isEditMode());
        assertEquals(expected, visibleIds(user));
        // The reorder must also reach the server.
        synced(user);

        View trash = activity.findViewById(R.id.trash_button);
        longPress(grid, tile(grid, "topic/technology"));
        // The trash shows only while a tile is held.
        assertEquals(View.VISIBLE, trash.getVisibility());
        dragTo(grid, trash);
        expected.remove("topic/technology");
        assertEquals(expected, visibleIds(user));
        synced(user);
        settle();
        // After the drop and a settle, the trash is hidden again.
        assertEquals(View.INVISIBLE, trash.getVisibility());

        // After that drop, a tile held and let go where it was stays; a tile held again within the
        // second the trash takes to go keeps the trash shown while it is dragged.
        longPress(grid, tile(grid, "topic/travel"));
        // Lifting at the press point after a long press leaves the tile where it was.
        touch(grid, MotionEvent.ACTION_UP, downX, downY);
        // The trash's hiding after the earlier drop is still under way when the second tile is
        // held; 600 ms later the trash must still show, because a tile is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        longPress(grid, tile(grid, "topic/news"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the trash stays while a tile is dragged", View.VISIBLE, trash.getVisibility());
        release(grid);
        // Releasing in place changes nothing.
        assertEquals(expected, visibleIds(user));
    }

    /** With the list turned on, the sections list opens, edits, reorders and removes, each change synced. */
    @Test
    public void sectionsListOpensEditsReordersAndRemoves() {
        SectionTabletActivity first = openFirstSection();
        User user = FlipboardManager.instance.getUser();
        openDrawer(first, GravityCompat.START);
        first.findViewById(R.id.left_drawer_profile).findViewById(R.id.menu_settings).performClick();
        Intent settings = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsScreen = start(settings);
        // The grid-for-following checkbox switches the left drawer from the grid to the list for
        // the next section screen.
        views(settingsScreen.getWindow().getDecorView(), v -> v instanceof CheckBox
                && settingsScreen.getString(R.string.settings_use_grid_for_following).equals(((CheckBox) v).getText().toString())).get(0).performClick();
        settingsScreen.finish();

        // A new section screen opened after the change shows the list.
        SectionTabletActivity activity = openSection(user.findSection("topic/news"));
        openDrawer(activity, GravityCompat.START);
        EditableListView list = (EditableListView) views(activity.findViewById(R.id.left_drawer), v -> v instanceof EditableListView).get(0);
        // The list has one row per entry of user.sections; row 2 is technology.
        assertEquals(user.sections.size(), list.getCount());
        assertEquals("Technology", ((TextView) cell(list, 2).findViewById(R.id.toc_user_section_title)).getText().toString());
        tap(list, 2);
        slideDrawers(activity);
        assertEquals("topic/technology", fragment(activity).getSection().getRemoteId());
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.START));

        openDrawer(activity, GravityCompat.START);
        // A long press followed by release enters edit mode, with remove buttons shown on the
        // rows.
        longPress(list, 3);
        release(list);
        assertTrue(list.isEditMode());
        assertTrue(cell(list, 3).findViewById(R.id.toc_button_remove_section).isShown());
        // Back in edit mode only leaves edit mode: the activity stays and the drawer stays open.
        activity.onBackPressed();
        settle();
        assertFalse(list.isEditMode());
        assertFalse(activity.isFinishing());
        assertTrue(drawers(activity).isDrawerOpen(GravityCompat.START));

        // In the edit mode, the fourth section (travel) is dragged over the second one (news).
        longPress(list, 4);
        release(list);
        assertTrue(list.isEditMode());
        // The fifth section moves to second place: [a, b, c, d, e] becomes [a, e, b, c, d].
        List<Section2> expected = new ArrayList<>(user.sections);
        expected.add(1, expected.remove(4));
        drag(list, 4, 1);
        assertEquals(expected, user.sections);
        // Edit mode stays on after a drag.
        assertTrue(list.isEditMode());
        synced(user);

        // The shown remove button whose tag is technology's section.
        View remove = views(list, v -> v.getId() == R.id.toc_button_remove_section && v.isShown()
                && ((Section2) v.getTag()).getRemoteId().equals("topic/technology")).get(0);
        // Each click asks first: the negative button keeps the section, and the positive one
        // removes it.
        remove.performClick();
        settle();
        ((AlertDialog) removeDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNotNull("cancelled, the section stays", user.findSection("topic/technology"));
        remove.performClick();
        settle();
        DialogFragment confirm = removeDialog(activity);
        assertEquals("Remove Technology from your sections?",
                ((TextView) confirm.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(user.findSection("topic/technology"));
        // The list shrinks with the sections.
        assertEquals(user.sections.size(), list.getCount());
        synced(user);
    }

    /** The shown dialog of the sections list that asks whether to remove a section. */
    static DialogFragment removeDialog(SectionTabletActivity activity) {
        // The dialog lives in the SectionListFragment's child fragment manager under
        // remove_section. The first such fragment found is used, and its dialog must be showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SectionListFragment) {
                DialogFragment dialog = (DialogFragment) f.getChildFragmentManager().findFragmentByTag("remove_section");
                assertTrue(dialog.getDialog().isShowing());
                return dialog;
            }
        }
        throw new AssertionError("no sections list");
    }

    /** The magazines tab lists the user's magazines from the stand-in; a tap opens one, but not one the user only contributes to. */
    @Test
    public void magazinesTabOpensAMagazine() {
        User user = firstRun();
        String reads = addMagazine(user, "drawer-reads", "Drawer Reads");
        // This magazine is owned by another uid and lists the user only as a contributor, so its
        // row must not open.
        TestFlipboardApplication.server.addMagazine("magazine/2001/drawer-shared", "{\"title\": \"Drawer Shared\", \"description\": \"Another's.\", \"owner\": \"2001\", \"contributors\": [\""
                + user.uid + "\"], \"followers\": [], \"charges\": [], \"itemIds\": [\"world-1\"]}");
        SectionTabletActivity activity = launchSectionScreen();
        // The section shown before any magazine is tapped, used to check that the contributor's
        // row changes nothing.
        String shown = fragment(activity).getSection().getRemoteId();
        openDrawer(activity, GravityCompat.START);
        ((TabStripStatic) activity.findViewById(R.id.personal_tabs)).getChildAt(1).performClick();
        settle();
        // The magazines list is the shown ListView that is not the sections list.
        ListView magazines = (ListView) views(activity.findViewById(R.id.left_drawer), v -> v instanceof ListView && !(v instanceof EditableListView) && v.isShown()).get(0);
        press(magazines, row(magazines, "Drawer Shared"));
        release(magazines);
        // The shared magazine's row leaves both the shown section and the open drawer as they
        // were.
        assertEquals(shown, fragment(activity).getSection().getRemoteId());
        assertTrue(drawers(activity).isDrawerOpen(GravityCompat.START));
        press(magazines, row(magazines, "Drawer Reads"));
        release(magazines);
        slideDrawers(activity);
        SectionFragment f = fragment(activity);
        assertEquals(reads, f.getSection().getRemoteId());
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.START));
        // The first group of the opened magazine holds travel-1, one of the items given in
        // addMagazine.
        assertTrue(SectionTest.ids(f.groups.get(0)).contains("travel-1"));
    }

    /** The position of the list's shown row titled so. */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.title).contains(title)) {
                // Child index plus first visible position gives the adapter position that press
                // expects.
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A user without an account who taps the profile is offered an account. */
    @Test
    public void profileOffersAnAnonymousUserAnAccount() {
        SectionTabletActivity activity = openFirstSection();
        // A user who only went through first run has no account with the app's own service.
        assertTrue(FlipboardManager.instance.getUser().hasNoFlipboardAccount());
        openDrawer(activity, GravityCompat.START);
        View profile = activity.findViewById(R.id.left_drawer_profile);
        // Without an account, the name field shows the update-account text and the notifications
        // badge is hidden.
        assertEquals(activity.getString(R.string.update_account), ((TextView) profile.findViewById(R.id.spine_name)).getText().toString());
        assertFalse(profile.findViewById(R.id.menu_notifications).isShown());
        profile.findViewById(R.id.spine_avatar).performClick();
        assertEquals(CreateAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The right drawer shows the content guide, whose tiles open sections; its header switches the edition and signs in. */
    @Test
    public void contentGuideOpensSectionsSwitchesEditionsAndSignsIn() {
        SectionTabletActivity activity = openFirstSection();
        openDrawer(activity, GravityCompat.END);
        View guide = activity.findViewById(R.id.right_drawer);
        View searchView = guide.findViewById(R.id.search_view);
        List<List<String>> shown = rows(searchView);
        // The guide opens on its top-stories header; Explore is a header too, and no row mentions
        // Archive.
        assertEquals(List.of("Top stories"), shown.get(0));
        assertTrue(shown.toString(), shown.contains(List.of("Explore")));
        assertFalse(shown.toString(), shown.toString().contains("Archive"));
        searchTile(searchView, "Science").performClick();
        settle();
        slideDrawers(activity);
        assertEquals("topic/science", fragment(activity).getSection().getRemoteId());
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.END));

        openDrawer(activity, GravityCompat.END);
        guide.findViewById(R.id.switch_content_guide_button).performClick();
        // The switcher is started for a result, so it is read from the for-result queue rather
        // than through nextStarted.
        Intent switcher = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SwitchContentGuideActivity.class.getName(), switcher.getComponent().getClassName());
        SwitchContentGuideActivity editions = start(switcher);
        ListView list = (ListView) editions.findViewById(R.id.content_guide_editions);
        // Featured is checked at the start; tapping row 1 picks another edition and finishes the
        // switcher.
        assertEquals("featured", list.getItemAtPosition(list.getCheckedItemPosition()));
        tap(list, 1);
        assertTrue(editions.isFinishing());
        // Robolectric does not hand results between activities on its own, so the switcher's
        // result is passed to the section screen here.
        shadowOf(activity).receiveResult(switcher, shadowOf(editions).getResultCode(), shadowOf(editions).getResultIntent());
        settle();
        assertEquals(List.of("Featured"), rows(searchView).get(0));
        assertEquals(List.of("Editor's Picks"), rows(searchView).get(1));

        View signIn = guide.findViewById(R.id.update_account_button);
        // The guide's header offers sign-in to a user without an account.
        assertTrue(signIn.isShown());
        signIn.performClick();
        ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpdateAccountActivity.class.getName(), update.intent.getComponent().getClassName());
        assertEquals(7747, update.requestCode);
    }

    /** The section menu's search (tablets) finds the stand-in's sections and opens one; an empty query searches nothing. */
    @Test
    public void searchScreenFindsSectionsAndOpensOne() {
        SectionTabletActivity activity = openFirstSection();
        User user = FlipboardManager.instance.getUser();
        SectionFragment f = fragment(activity);
        ((SectionLayout) f.pagerView.getPageView(0)).actionBar.findViewById(R.id.menu_search).performClick();
        Intent intent = nextStarted();
        assertEquals(SearchTabletActivity.class.getName(), intent.getComponent().getClassName());
        SearchTabletActivity search = start(intent);
        View searchView = search.findViewById(R.id.search_view);
        // server.calls counts requests to the endpoint for this user; the count is taken first so
        // the test can show that the blank query adds none.
        int searches = TestFlipboardApplication.server.calls("search", user.uid);
        search(searchView, "  ");
        assertEquals(searches, TestFlipboardApplication.server.calls("search", user.uid));
        assertEquals(List.of(), rows(searchView));
        // Matching ignores case: TECH finds Technology, and the search adds exactly one request.
        search(searchView, "TECH");
        assertEquals(searches + 1, TestFlipboardApplication.server.calls("search", user.uid));
        List<List<String>> found = rows(searchView);
        assertEquals(List.of("Sections for \"TECH\""), found.get(0));
        assertEquals(List.of("Technology"), found.get(1));
        searchTile(searchView, "Technology").performClick();
        Intent opened = nextStarted();
        assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("topic/technology", opened.getStringExtra("sid"));
        // The opened section carries its origin: the section the search started from, news.
        assertEquals("topic/news", opened.getBundleExtra("extra_content_discovery_from_source").getString("originSectionIdentifier"));
        assertTrue(search.isFinishing());
    }

    /** The section menu's contents show the content guide as a screen, whose tiles open sections. */
    @Test
    public void contentsScreenShowsTheGuide() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        // onOptionsItemSelected is called with the action bar's own menu item, as a tap on that
        // item would.
        activity.onOptionsItemSelected(menuItem(f, R.id.menu_contents));
        Intent intent = nextStarted();
        assertEquals(ContentDrawerActivity.class.getName(), intent.getComponent().getClassName());
        ContentDrawerActivity contents = start(intent);
        settle();
        View searchView = contents.findViewById(R.id.search_view);
        assertEquals(List.of("Top stories"), rows(searchView).get(0));
        searchTile(searchView, "News").performClick();
        Intent opened = nextStarted();
        assertEquals("topic/news", opened.getStringExtra("sid"));
        assertTrue(contents.isFinishing());
    }

    /** On phones the section menu's search opens the right drawer, whose results open in place. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void phoneSearchOpensTheRightDrawer() {
        SectionTabletActivity activity = openFirstSection();
        SectionFragment f = fragment(activity);
        activity.onOptionsItemSelected(menuItem(f, R.id.menu_search));
        slideDrawers(activity);
        // Under the phone configuration no screen is started; the right drawer opens instead.
        assertNull(nextStarted());
        assertTrue(drawers(activity).isDrawerOpen(GravityCompat.END));
        View searchView = activity.findViewById(R.id.right_drawer).findViewById(R.id.search_view);
        search(searchView, "science");
        // Row 0 is the results header, and row 1 holds the match.
        assertEquals(List.of("Science"), rows(searchView).get(1));
        searchTile(searchView, "Science").performClick();
        settle();
        slideDrawers(activity);
        assertEquals("topic/science", fragment(activity).getSection().getRemoteId());
        assertFalse(drawers(activity).isDrawerOpen(GravityCompat.END));
    }

    // --- The rules these rest on.

    /** Tiles of size 2 are paired and of size 3 grouped in threes with their neighbours; only the new and simplified sections show. */
    @Test
    public void contentGuideTilesArePairedByTheirSize() {
        SectionTabletActivity activity = openFirstSection();
        openDrawer(activity, GravityCompat.END);
        View searchView = activity.findViewById(R.id.right_drawer).findViewById(R.id.search_view);
        // Headers stand alone as one-element rows; size-2 tiles pair (Technology with Science),
        // size-3 tiles go in threes (Travel, Food, Music), and Film and Design end up on rows of
        // their own.
        assertEquals(List.of(List.of("Top stories"), List.of("News"), List.of("Technology", "Science"), List.of("Travel", "Food", "Music"),
                List.of("Explore"), List.of("Business", "Sports"), List.of("Film"), List.of("Design")), rows(searchView));
        ListView list = (ListView) searchView.findViewById(R.id.search_results);
        // A lone size-2 tile is still a pair's row; an untiled one is a single.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.search_tile_pair_height), list.getChildAt(6).getHeight());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.search_tile_triple_height), list.getChildAt(3).getHeight());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.search_tile_height), list.getChildAt(7).getHeight());
    }

    /** Section pictures are fetched when a grid is made, then at most every ten minutes (ten seconds after a refused fetch), 50 sections a request. */
    @Test
    public void sectionPicturesAreFetchedAtMostEveryTenMinutesInBatchesOfFifty() {
        openFirstSection();
        User user = FlipboardManager.instance.getUser();
        // The grid made by openFirstSection has already fetched once.
        assertEquals(1, pictureFetches(user));
        // A second screen on news builds a new grid, which fetches at once.
        ActivityController<SectionTabletActivity> screen = Robolectric.buildActivity(SectionTabletActivity.class,
                user.findSection("topic/news").getLaunchIntent(RuntimeEnvironment.getApplication(), new Bundle())).setup();
        settle();
        assertEquals("a new grid fetches at once", 2, pictureFetches(user));
        // Nine minutes away is under ten, so there is no fetch; two more minutes make eleven since
        // the last fetch, which allows one.
        comeBackAfter(screen, Duration.ofMinutes(9));
        assertEquals(2, pictureFetches(user));
        comeBackAfter(screen, Duration.ofMinutes(2));
        assertEquals(3, pictureFetches(user));

        // A refused fetch is tried again ten seconds on.
        FlipboardManager.instance.prefs.edit().putString("server_url", "http://127.0.0.1:1/").commit();
        comeBackAfter(screen, Duration.ofMinutes(11));
        pointAtServer();
        assertEquals(3, pictureFetches(user));
        comeBackAfter(screen, Duration.ofSeconds(5));
        assertEquals(3, pictureFetches(user));
        comeBackAfter(screen, Duration.ofSeconds(6));
        assertEquals(4, pictureFetches(user));

        // 60 more sections: with the cover stories and the first ones, two requests.
        List<Section2> many = user.getVisibleSections();
        // Sixty new sections make the list between 51 and 100 long, so one fetch takes two
        // requests of at most 50 each: 4 + 2 = 6.
        for (int i = 0; i < 60; i++) {
            many.add(new Section2("topic/drawer-" + i, "Drawer " + i, "flipboard", null, false));
        }
        changedElsewhere(user, many);
        assertTrue(user.sections.size() > 50 && user.sections.size() <= 100);
        comeBackAfter(screen, Duration.ofMinutes(11));
        assertEquals(6, pictureFetches(user));
    }

    static int pictureFetches(User user) {
        return TestFlipboardApplication.server.calls("sectionImages", user.uid);
    }

    static void pointAtServer() {
        // serverUrl("") is the local server's base address; this undoes a test's pointing the app
        // elsewhere.
        FlipboardManager.instance.prefs.edit().putString("server_url", serverUrl("")).commit();
    }

    /** The user leaves the screen, and comes back to it after the time. */
    static void comeBackAfter(ActivityController<SectionTabletActivity> screen, Duration away) {
        // The screen pauses and stops, the main looper idles for the time away so timers measured
        // in looper time see it pass, and the screen then restarts through resume.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(away);
        screen.restart().start().resume();
        settle();
    }

    /** The grid's positions run one ahead of the sections (the hidden second cell), the list's are theirs; the first and last tiles stay. */
    @Test
    public void gridAndListMoveAndDeleteTheSectionsTheyShow() {
        SectionTabletActivity activity = openFirstSection();
        User user = FlipboardManager.instance.getUser();
        openDrawer(activity, GravityCompat.START);
        DynamicGridView grid = grid(activity);
        List<Section2> expected = new ArrayList<>(user.sections);
        // Long-pressing the first or the last cell starts no edit mode: those tiles are fixed.
        for (int position : new int[]{0, grid.getCount() - 1}) {
            longPress(grid, position);
            assertFalse(grid.isEditMode());
            release(grid);
        }
        // News, the second section, dragged onto the last section's tile, becomes the last.
        longPress(grid, tile(grid, "topic/news"));
        // count - 2 is the last section's tile, because the last cell is the more-sections tile.
        dragTo(grid, cell(grid, grid.getCount() - 2));
        // News, at index 1 of the sections, goes to the end: [a, news, c, d] becomes [a, c, d,
        // news].
        expected.add(expected.remove(1));
        assertEquals(expected, user.sections);
        // Dropped where it was picked up, a tile moves nothing.
        longPress(grid, tile(grid, "topic/travel"));
        release(grid);
        assertFalse(grid.isEditMode());
        assertEquals(expected, user.sections);
        // Dropped on the trash, the last tile's section goes, and only it.
        longPress(grid, grid.getCount() - 2);
        dragTo(grid, activity.findViewById(R.id.trash_button));
        expected.remove(expected.size() - 1);
        assertEquals(expected, user.sections);
        synced(user);

        // The preference is written directly this time; the next screen then shows the list, as
        // after the checkbox in the list test.
        FlipboardManager.instance.prefs.edit().putBoolean("settings_use_grid_for_following", true).commit();
        SectionTabletActivity listed = openSection(user.findSection("topic/travel"));
        openDrawer(listed, GravityCompat.START);
        EditableListView list = (EditableListView) views(listed.findViewById(R.id.left_drawer), v -> v instanceof EditableListView).get(0);
        longPress(list, 1);
        release(list);
        // The second section's row dragged over the fourth's takes its place.
        drag(list, 1, 3);
        // Row 1 dragged over row 3: [a, b, c, d] becomes [a, c, d, b].
        expected.add(3, expected.remove(1));
        assertEquals(expected, user.sections);
        synced(user);
    }

    /** Refused requests leave the drawers as they were: a search shows the guide still, another edition keeps the guide shown. */
    @Test
    public void refusedRequestsLeaveTheGuideShown() {
        SectionTabletActivity activity = openFirstSection();
        openDrawer(activity, GravityCompat.END);
        View guide = activity.findViewById(R.id.right_drawer);
        View searchView = guide.findViewById(R.id.search_view);
        List<List<String>> shown = rows(searchView);
        // Points the app at a loopback port where nothing answers, so the guide's requests are
        // refused.
        FlipboardManager.instance.prefs.edit().putString("server_url", "http://127.0.0.1:1/").commit();
        search(searchView, "tech");
        assertEquals(shown, rows(searchView));
        guide.findViewById(R.id.switch_content_guide_button).performClick();
        SwitchContentGuideActivity editions = start(shadowOf(activity).getNextStartedActivityForResult().intent);
        tap((ListView) editions.findViewById(R.id.content_guide_editions), 1);
        // The edition setting changes even though the new guide could not be fetched, and the old
        // rows stay.
        assertTrue(FlipboardManager.instance.isFeaturedEnabled());
        assertEquals(shown, rows(searchView));
        // Puts server_url back on the local server.
        pointAtServer();
    }
}
