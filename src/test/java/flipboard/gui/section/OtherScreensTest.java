/*
 * Robolectric tests that drive the app's secondary screens on a large landscape tablet
 * configuration, reaching each one the way a user would. Each test opens a section screen, taps a
 * drawer, settings or list entry, takes the intent that entry started, starts it, and checks what
 * the screen shows. The small helpers find views by text, tap list rows with real touch events,
 * and flatten adapter rows into strings, so each screen's contents can be compared as one list.
 * The tests share the FlipboardManager.instance singleton, the fake server in
 * TestFlipboardApplication and the stored preferences. They call SectionTest.settle after each tap
 * so posted work finishes before anything is checked.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import flipboard.AppHarness;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LightBoxHintActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ServiceSettingsActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.ActionBarItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.hints.HintLightboxFragment;
import flipboard.gui.hints.LightboxType;
import flipboard.gui.hints.PulseHintView;
import flipboard.gui.personal.FLDrawerLayout;
import flipboard.gui.personal.SectionGridFragment;
import flipboard.gui.personal.SectionListFragment;
import flipboard.io.LogEntry;
import flipboard.io.NetworkManager;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.HeaderItem;
import flipboard.model.PulseHint;
import flipboard.model.UsageSection;
import flipboard.model.UsageTarget;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;

/**
 * The other screens (notifications, services, settings, request log, web page, hint
 * lightboxes and pulse hints, screen saver settings), reached as the app reaches them.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class OtherScreensTest extends AppHarness {

    /** The app as a debug build has it: debuggable, so FlipboardManager.developerMode is on. */
    public static class DebugBuild extends TestFlipboardApplication {
        @Override
        public void onCreate() {
            // The flag is OR-ed in so the other flags are kept, and it is set before
            // super.onCreate so the start-up that follows already sees a debuggable application.
            getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            super.onCreate();
        }
    }

    /**
     * Builds an account record for updateAccounts. The user name is the lowercased title, so "Sam
     * Social" becomes "sam social", which is the text the services screen is expected to show.
     */
    private static UsageSection account(String service, String userId, String title) {
        UsageSection account = new UsageSection();
        account.service = service;
        account.userId = userId;
        account.title = title;
        account.userName = title.toLowerCase();
        return account;
    }

    /**
     * Goes through first run signed in, with the accounts a sign-in (which is not rebuilt) leaves
     * the user: the app's own account and Social; returns the section screen the launcher opens then.
     */
    static SectionTabletActivity openFirstSectionSignedIn() {
        // The launcher's first screen is first run, before any section exists.
        FirstRunActivity firstRun = start(launcher());
        // The accounts are installed before done is tapped, so first run ends with a signed-in
        // user who has the app's own account plus a connected "social" one.
        FlipboardManager.instance.getUser().updateAccounts(
                List.of(account("flipboard", "77", "Sam"), account("social", "s77", "Sam Social")), null);
        doneButton(firstRun).performClick();
        waitFor("the home", firstRun::isFinishing);
        // Takes the intent that first run started, so a later nextStarted in a test does not
        // return it.
        nextStarted();
        idleBackground();
        // With first run finished, the same launcher intent now leads to the section screen.
        SectionTabletActivity activity = start(launcher());
        SectionTest.settle();
        return activity;
    }

    /** The left drawer's button of the id (settings, notifications), the drawer opened first. */
    static ActionBarItem drawerButton(SectionTabletActivity activity, int id) {
        ((FLDrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation (false), and settling lets its fragments lay out
        // before the profile fragment's view is read.
        SectionTest.settle();
        // The buttons live in the action bar of the fragment tagged "drawer_profile". Its menu is
        // searched by item id, and the item is returned so callers can reach both its action view
        // and its badge.
        View profile = activity.getSupportFragmentManager().findFragmentByTag("drawer_profile").getView();
        return ((FLActionBar) profile.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /** Taps the drawer's settings button and opens the settings screen it starts. */
    static SettingsActivity openSettings(SectionTabletActivity activity) {
        // Clicks the item's action view, which is the tappable part of the drawer button.
        drawerButton(activity, R.id.menu_settings).getActionView().performClick();
        Intent settings = nextStarted();
        // Checks that settings, and not some other screen, was started before the intent is
        // launched.
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return start(settings);
    }

    /** The shown view of the activity's window whose text is the text. */
    static View text(View root, String text) {
        // Matches only shown TextViews with exactly this text. A CheckBox is a TextView, so
        // callers also use this to find a setting's check box and cast the result.
        List<View> found = views(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
        // Exactly one match is required. The text is the assertion message, so a missing or
        // repeated label shows up in the failure.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    /** Taps the settings row titled with the string. */
    static void tapSetting(SettingsActivity settings, int title) {
        ((View) text(settings.getWindow().getDecorView(), settings.getString(title)).getParent()).performClick();
        // The title's parent row takes the click. Settling lets the row's handler run, including
        // any dialog it shows or screen it starts.
        SectionTest.settle();
    }

    /** The only list of the activity's screen. */
    static ListView list(FragmentActivity activity) {
        // Only shown lists count, so a list hidden elsewhere in the window does not break the rule
        // that there is exactly one.
        List<View> lists = views(activity.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown());
        assertEquals(1, lists.size());
        return (ListView) lists.get(0);
    }

    /** A finger's tap on the list's row, scrolled to first (the list lets taps through only to
     * rows that take them). */
    static void tapRow(ListView list, int position) {
        // Scrolls by half a list height per step until the position is on screen. With an
        // 800-pixel list, each step moves 400 pixels.
        while (position < list.getFirstVisiblePosition()) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        while (position > list.getLastVisiblePosition()) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Advances the main looper 100 ms so the list lays out its rows after the scroll, before
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible row. For position 12 with row 9 first on
        // screen, the child is 3.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch point is the row's centre, in the list's own coordinates.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // ListView runs its item click through posted callbacks, so the main looper is advanced
        // 500 ms for the click to take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The rows of a list of GenericAdapter: "# title" for a header, an item's id, a section's remote
     * id, a service's id (with "+" when connected), "loading" for the loader row. */
    static List<String> rows(ListView list) {
        // Walks every adapter item, including rows not on screen, and maps each kind to a short
        // label. Tests can then compare a whole list with a single List.of.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HeaderItem) {
                rows.add("# " + ((HeaderItem) row).title);
            } else if (row instanceof FeedItem) {
                rows.add(((FeedItem) row).id);
            } else if (row instanceof UsageTarget) {
                rows.add(((UsageTarget) row).remoteId);
            } else if (row instanceof FeedInfo) {
                // A connected service gets a "+", so a service moving from connected to
                // unconnected changes its row label.
                rows.add(((FeedInfo) row).id + (((FeedInfo) row).connected ? "+" : ""));
            } else {
                // Any other object is labelled "loading". The tests expect this only for the
                // loader row at the end of a paged list.
                rows.add("loading");
            }
        }
        return rows;
    }

    static int rowOf(ListView list, String row) {
        // Finds the first row with that label, for example "note-6" at index 5 in the first
        // notifications page. The label is the message if it is absent.
        int index = rows(list).indexOf(row);
        assertTrue(row, index >= 0);
        return index;
    }

    /** Shows the dialog fragment's list and picks the row. */
    static void pick(FragmentActivity activity, String tag, int which) {
        // The dialog fragment is looked up by its tag and must be showing.
        DialogFragment dialog = dialog(activity, tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, which, which);
        SectionTest.settle();
    }

    /** The drawer's notifications button opens the user's notifications, page by page,
     * and clears the unread count; a notification opens its item's social card or its section. */
    @Test
    public void notificationsButtonOpensTheNotificationsPageByPage() {
        // The signed-in user is the one the fake server has notifications for.
        SectionTabletActivity activity = openFirstSectionSignedIn();
        User user = FlipboardManager.instance.getUser();
        ActionBarItem button = drawerButton(activity, R.id.menu_notifications);
        assertTrue(button.getActionView().isShown());
        // The badge shows the user's unread count before the screen is opened.
        assertEquals("3", button.getBadgeView().getText().toString());
        button.getActionView().performClick();
        Intent intent = nextStarted();
        assertEquals(GenericFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // Type 1 is the notifications screen, as this test observes it.
        assertEquals(1, intent.getIntExtra("fragment_type", 0));
        // The unread count is already zero once the button is tapped, before the screen is
        // started.
        assertEquals(0, user.unreadNotificationCount);
        // Background work is held back, so the first page can be seen while the next fetch is
        // still pending and its loader row is still showing.
        CountDownLatch fetchWaits = holdBackground();
        GenericFragmentActivity screen = start(intent);
        // Only the main looper runs here, so the held fetch has not yet added rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(screen);
        // The first page has a "Shared with you" group and a "Notifications" group, and ends in
        // the loader row.
        assertEquals(List.of("# Shared with you", "note-7", "auth/flipboard/curator/magazine/sharedwithyou",
                "# Notifications", "note-6", "note-5", "loading"), rows(list));
        assertTrue(screen(screen).contains("Jo Park liked \"Bees recognise human faces, study finds\""));
        // Releases the held background work so later pages can arrive.
        fetchWaits.countDown();
        SectionTest.settle();
        // Each scroll of a full list height brings the loader row into view, which loads another
        // page. The loop stops once no loader row is left, or after five tries.
        for (int i = 0; i < 5 && rows(list).contains("loading"); i++) {
            list.scrollListBy(list.getHeight());
            SectionTest.settle();
        }
        // Later pages add to both groups: note-3 goes under shared and note-4, note-2 and note-1
        // under notifications, in the order they came.
        assertEquals(List.of("# Shared with you", "note-7", "note-3", "auth/flipboard/curator/magazine/sharedwithyou",
                "# Notifications", "note-6", "note-5", "note-4", "note-2", "note-1"), rows(list));
        assertEquals(View.GONE, button.getBadgeView().getVisibility());
        assertEquals(0, user.unreadNotificationCount);

        // A notification about an item opens its social card inside this screen's fragment
        // container, not as a new activity.
        tapRow(list, rowOf(list, "note-6"));
        SocialCardFragment card = (SocialCardFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen(screen).contains("\nBees recognise human faces, study finds\n"));
        assertNull(nextStarted());
        // Back removes the card again and leaves the list in place.
        screen.onBackPressed();
        SectionTest.settle();
        assertFalse(card.isAdded());
        // This notification opens its author's section screen, identified by the "sid" extra.
        tapRow(list, rowOf(list, "note-5"));
        Intent author = nextStarted();
        assertEquals(SectionTabletActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("auth/flipboard/user/1004", author.getStringExtra("sid"));
        // A header row opens nothing.
        tapRow(list, rowOf(list, "# Notifications"));
        assertNull(nextStarted());
    }

    /** A notification about an item from no one in particular opens nothing when tapped. */
    @Test
    public void notificationWithoutAnAuthorOpensNothing() {
        // Not signed in yet, so this notification is added to the fake server before the user has
        // an account.
        SectionTabletActivity activity = SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        // The notification carries only item ids and no author.
        TestFlipboardApplication.server.notifications.add(user.uid, "{\"id\": \"note-8\", \"type\": \"like\", "
                + "\"text\": \"Your item was liked 10 times\", \"dateCreated\": 1700095000, \"itemIds\": [\"science-1\"]}");
        // Signing in afterwards, then settling, lets the notifications be fetched with the new one
        // included.
        user.updateAccounts(List.of(account("flipboard", "77", "Sam")), null);
        SectionTest.settle();
        drawerButton(activity, R.id.menu_notifications).getActionView().performClick();
        GenericFragmentActivity screen = start(nextStarted());
        SectionTest.settle();
        ListView list = list(screen);
        tapRow(list, rowOf(list, "note-8"));
        // Tapping it shows no social card and starts no screen.
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SocialCardFragment);
        assertNull(nextStarted());
    }

    /** The badge counts the unread notifications after a sign-in once first run is over, and after a restart. */
    @Test
    public void badgeCountsAfterASignInAndARestart() {
        // Signs in after first run is over, rather than during it.
        SectionTabletActivity activity = SectionTest.openFirstSection();
        FlipboardManager.instance.getUser().updateAccounts(List.of(account("flipboard", "77", "Sam")), null);
        SectionTest.settle();
        assertEquals("3", drawerButton(activity, R.id.menu_notifications).getBadgeView().getText().toString());
        // Stops the current manager's timer before a new FlipboardManager is built and started, as
        // a restart would. This keeps two managers' timers from running at once.
        FlipboardManager.instance.timer.cancel();
        new FlipboardManager(app()).start();
        // A fresh section screen under the new manager must still show the same count.
        SectionTabletActivity again = start(launcher());
        SectionTest.settle();
        assertEquals("3", drawerButton(again, R.id.menu_notifications).getBadgeView().getText().toString());
    }

    /** Settings → services lists the connected and the other services; a connected one
     * opens its settings (which disconnect it), another one the sign-in, a header nothing. */
    @Test
    public void servicesFromSettingsOpenTheAccountOrTheSignIn() {
        SectionTabletActivity activity = openFirstSectionSignedIn();
        SettingsActivity settings = openSettings(activity);
        // Settings' services row starts the services list, fragment type 2.
        tapSetting(settings, R.string.settings_services);
        Intent intent = nextStarted();
        assertEquals(2, intent.getIntExtra("fragment_type", 0));
        GenericFragmentActivity screen = start(intent);
        SectionTest.settle();
        ListView list = list(screen);
        // Only "social" is listed as connected; the app's own "flipboard" account is not listed at
        // all. Photos and news follow, not connected.
        assertEquals(List.of("# Your accounts", "social+", "# More services", "photos", "news"), rows(list));
        // The screen text is its own message, so a mismatch prints what was actually shown.
        assertTrue(screen(screen), screen(screen).contains("Social\nsam social\nMore services\nPhotos\nNews Sources"));

        // Row 0 is the "Your accounts" header.
        tapRow(list, 0);
        assertNull(nextStarted());
        // An unconnected service starts the sign-in for that service.
        tapRow(list, rowOf(list, "photos"));
        Intent signIn = nextStarted();
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("photos", signIn.getStringExtra("service"));
        // A connected service opens its account settings, keyed by "account_id".
        tapRow(list, rowOf(list, "social+"));
        Intent account = nextStarted();
        assertEquals(ServiceSettingsActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("social", account.getStringExtra("account_id"));
        ServiceSettingsActivity accountScreen = start(account);
        assertTrue(screen(accountScreen).contains("Social"));
        // Disconnecting closes the account screen and removes the account from the user.
        text(accountScreen.getWindow().getDecorView(), accountScreen.getString(R.string.service_settings_disconnect)).performClick();
        SectionTest.settle();
        assertTrue(accountScreen.isFinishing());
        assertNull(FlipboardManager.instance.getUser().getAccountByService("social"));
        // The services list still open behind it updates without being reopened: social moves
        // under "More services" and loses its "+".
        assertEquals(List.of("# More services", "social", "photos", "news"), rows(list));
    }

    /** Each setting is stored in its preference, and the screens that read it follow. */
    @Test
    public void settingsAreStoredAndTheirScreensFollow() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        SettingsActivity settings = openSettings(activity);
        View root = settings.getWindow().getDecorView();
        // The grid setting's check box, found by its label text.
        CheckBox asList = (CheckBox) text(root, settings.getString(R.string.settings_use_grid_for_following));
        CheckBox topicTags = (CheckBox) text(root, settings.getString(R.string.settings_enable_topic_tags));
        // Off by default.
        assertFalse(asList.isChecked());
        asList.performClick();
        topicTags.performClick();
        // The grid setting is stored in FlipboardManager's preferences, while topic tags are
        // stored in the "flipboard_settings" preferences file.
        assertTrue(FlipboardManager.instance.prefs.getBoolean("settings_use_grid_for_following", false));
        assertTrue(settings.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getBoolean("enable_topic_tags", false));
        tapSetting(settings, R.string.settings_font_size);
        // Picks the fourth font size. The stored value comes from font_size_values at the same
        // index, and the row then shows the matching label from font_size_labels.
        pick(settings, "font_size", 3);
        int size = settings.getResources().getIntArray(R.array.font_size_values)[3];
        // The default of 100 applies only if nothing was stored.
        assertEquals(size, FlipboardManager.instance.prefs.getInt("font_size", 100));
        String label = settings.getResources().getStringArray(R.array.font_size_labels)[3];
        assertTrue(screen(settings).contains(settings.getString(R.string.settings_font_size) + "\n" + label));

        String help = FlipboardManager.instance.resolveUrl("help/settings");
        // Gives the fake server one gardening item tagged with the "Balconies" topic, so the topic
        // tag setting has something to show.
        TestFlipboardApplication.server.addItem("topic/gardening",
                "{\"type\": \"post\", \"service\": \"flipboard\", \"id\": \"gardening-1\", \"title\": \"Tomatoes in pots\","
                        + " \"text\": \"Deep pots and sun.\", \"topics\": [{\"type\": \"topic\", \"remoteId\": \"topic/balconies\", \"name\": \"Balconies\"}]}");
        Section2 gardening = new Section2("topic/gardening", "Gardening", "flipboard", null, false);
        // The section is added as pending before it is opened.
        FlipboardManager.instance.getUser().addPendingSection(gardening);
        SectionTabletActivity next = SectionTest.openSection(gardening);
        // With the grid setting on, the section is shown by SectionListFragment and no
        // SectionGridFragment is present.
        assertTrue(next.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SectionListFragment));
        assertFalse(next.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SectionGridFragment));
        // The item's topic tag is shown, because topic tags were turned on.
        View tag = views(next.getWindow().getDecorView(), v -> v.getId() == R.id.topic_tag && v.isShown()).get(0);
        assertEquals("Balconies", ((TextView) tag).getText().toString());

        LightBoxHintActivity page = start(new Intent(app(), LightBoxHintActivity.class).putExtra("extra_url", help));
        int base = page.getResources().getInteger(R.integer.text_zoom_base);
        // The web page's text zoom is the base zoom scaled by the stored percentage, using integer
        // division. A base of 100 and a size of 120 give 120.
        assertEquals(base * size / 100, ((FLWebView) page.findViewById(R.id.webView)).getSettings().getTextZoom());
    }

    /** Status updates can be turned off, which takes statuses off the pages; mobile data can be limited. */
    @Test
    public void statusUpdatesAndMobileDataAreSet() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        SettingsActivity settings = openSettings(activity);
        CheckBox statuses = (CheckBox) text(settings.getWindow().getDecorView(), settings.getString(R.string.settings_show_status_updates));
        // Status updates are on by default.
        assertTrue(statuses.isChecked());
        statuses.performClick();
        tapSetting(settings, R.string.settings_mobile_data);
        // The third mobile data choice is stored as "disabled" and shown as "Never".
        pick(settings, "mobile_data", 2);
        assertEquals("disabled", FlipboardManager.instance.prefs.getString("mobile_data", null));
        assertTrue(screen(settings).contains(settings.getString(R.string.settings_mobile_data) + "\nNever"));
        SectionFragment f = SectionTest.fragment(SectionTest.openSection(FlipboardManager.instance.getUser().findSection("topic/news")));
        // The section's pages no longer contain news-7 (pageOf gives -1) now that status updates
        // are off.
        assertEquals(-1, SectionTest.pageOf(f, "news-7"));
    }

    /** In a debug build: settings → request log lists the recorded requests, newest first,
     * the API ones or the others; a row shows its request as formatted JSON, also once the screen is turned. */
    @Test
    @Config(application = DebugBuild.class)
    public void requestLogListsTheRequestsAndShowsOneAsJson() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        // Developer mode follows from the debuggable flag set in DebugBuild.
        assertTrue(FlipboardManager.instance.developerMode);
        SettingsActivity settings = openSettings(activity);
        tapSetting(settings, R.string.settings_request_log);
        Intent intent = nextStarted();
        // Type 3 is the request log screen, and its settings row appears only in developer mode.
        assertEquals(3, intent.getIntExtra("fragment_type", 0));
        // Built through an ActivityController so the same screen can be recreated later, as a
        // rotation would.
        ActivityController<GenericFragmentActivity> controller = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup();
        GenericFragmentActivity screen = controller.get();
        SectionTest.settle();
        ListView list = list(screen);
        // The list starts on the API request records, shown newest first.
        assertNewestFirst(NetworkManager.instance.activeRecords, list);
        assertTrue(list.getAdapter().getCount() > 5);
        assertTrue(screen(screen).contains(((LogEntry) list.getAdapter().getItem(0)).url));

        FLActionBar bar = screen.getFlipboardActionBar();
        // The overflow menu switches the list to the other records, none of which are marked to
        // keep.
        menu(bar, "Show other requests");
        assertNewestFirst(NetworkManager.instance.spareRecords, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(((LogEntry) list.getAdapter().getItem(i)).shouldKeep());
        }
        menu(bar, "Show Acme api requests");
        assertNewestFirst(NetworkManager.instance.activeRecords, list);
        // The list is newest first and the loop keeps the last match, so the oldest buildToc
        // request is the one tapped.
        int buildToc = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LogEntry) list.getAdapter().getItem(i)).url.contains("/buildToc?")) {
                buildToc = i;
            }
        }
        tapRow(list, buildToc);
        // The JSON is formatted and shown asynchronously, so the test waits for the text rather
        // than checking at once.
        waitFor("the formatted JSON", () -> screen(screen).contains("\"sections\": ["));
        String shown = screen(screen);
        assertTrue(shown, shown.contains("/buildToc?userid="));
        // The body is pretty-printed with two-space indentation.
        assertTrue(shown, shown.contains("{\n  \"success\": true,"));
        // Turned, the screen shows the same request again.
        GenericFragmentActivity turned = controller.recreate().get();
        // After recreation the screen shows the same request again without another tap.
        waitFor("the formatted JSON after turning", () -> screen(turned).contains("\"sections\": ["));
        assertTrue(screen(turned).contains("/buildToc?userid="));
    }

    /** The list shows the records the log had when it was made (it may have more since), newest first. */
    static void assertNewestFirst(List<LogEntry> records, ListView list) {
        // Copies the records first, so ones added while comparing do not shift indexes.
        List<LogEntry> recorded = new ArrayList<>(records);
        int shown = list.getAdapter().getCount();
        // The list may be shorter than the log, since records can be added after it was built.
        assertTrue(shown <= recorded.size());
        for (int i = 0; i < shown; i++) {
            // Row i is record shown-1-i. With 3 rows and 5 records, row 0 is record 2 and row 2 is
            // record 0, so the list is the first three records in reverse.
            assertEquals(recorded.get(shown - 1 - i), list.getAdapter().getItem(i));
        }
    }

    /** Taps the item of the action bar's menu (in its overflow) titled so. */
    static void menu(FLActionBar bar, String title) {
        // The overflow button is found by its content description, the action_bar_home string.
        String more = bar.getContext().getString(R.string.action_bar_home);
        views(bar, v -> v.isShown() && more.equals(v.getContentDescription())).get(0).performClick();
        // The menu opens as a popup window, which Robolectric's shadow application records as the
        // latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) text(popup.getContentView(), title).getParent()).performClick();
        // Settles after the menu item is clicked, so the list has switched before callers check
        // it.
        SectionTest.settle();
    }

    /** A web page loads with the app's user agent and headers; a link to another app's
     * scheme opens that app, one of the app's own opens it in the app and closes the page. */
    @Test
    public void webPageLoadsWithTheAppsUserAgentAndHeaders() {
        SectionTest.openFirstSection();
        // Resolved while online, before the page is started.
        String help = FlipboardManager.instance.resolveUrl("help/magazines");
        LightBoxHintActivity page = start(new Intent(app(), LightBoxHintActivity.class)
                .putExtra("extra_url", help).putExtra("extra_title", "Magazines"));
        // The extra title is shown on the page.
        assertTrue(screen(page).contains("Magazines"));
        FLWebView web = (FLWebView) page.findViewById(R.id.webView);
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        // The app's user agent ends with " Flipboard/1.0".
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Flipboard/1.0"));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The app header combines the app version with the Android release, and Accept-Language is
        // the default locale's string.
        assertEquals("1.0-android-" + android.os.Build.VERSION.RELEASE, headers.get("X-Flipboard-App"));
        assertEquals(java.util.Locale.getDefault().toString(), headers.get("Accept-Language"));

        // Registers an app that resolves the market link, so the package manager finds a handler
        // for it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=reader"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
        // The page's client claims the link by returning true, and starts a VIEW intent for it
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=reader"));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=reader", opened.getDataString());
        // The web view's last loaded URL is still the help page.
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        // An app link starts that section's screen and closes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "flipboard://showSection?sectionid=topic/travel"));
        assertEquals("topic/travel", nextStarted().getStringExtra("sid"));
        assertTrue(page.isFinishing());
    }

    /** A hint lightbox pages through its pages with next and closes with done or its
     * action; a pulse hint fades its frame in, then pulses it, and slides its bubble in. */
    @Test
    public void hintLightboxPagesThroughAndPulseHintShows() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        // The welcome lightbox shows its pages one at a time, each with its own title and text.
        HintLightboxFragment hint = showHint(activity);
        View box = hint.getDialog().getWindow().getDecorView();
        TextView next = (TextView) box.findViewById(R.id.lightbox_next_button);
        assertTrue(screen(activity).contains("Welcome\nFlip through your sections like the pages of a magazine.\n...\nNext"));
        next.performClick();
        SectionTest.settle();
        assertTrue(screen(activity).contains("Welcome\nOpen the left side to see all your sections.\n...\nNext"));
        next.performClick();
        SectionTest.settle();
        // The last page adds a "Connect accounts" action and labels its button "Done".
        assertTrue(screen(activity).contains("Your accounts\nConnect your accounts to read what your friends share.\nConnect accounts\n...\nDone"));
        next.performClick();
        SectionTest.settle();
        // A third tap, on the last page, dismisses the dialog and starts nothing.
        assertNull(dialog(activity, "hint"));
        assertNull(nextStarted());

        hint = showHint(activity);
        box = hint.getDialog().getWindow().getDecorView();
        // Two taps reach the last page again, where the page's action button is shown.
        box.findViewById(R.id.lightbox_next_button).performClick();
        box.findViewById(R.id.lightbox_next_button).performClick();
        SectionTest.settle();
        views(box, v -> v.getId() == R.id.lightbox_page_button && v.isShown()).get(0).performClick();
        SectionTest.settle();
        assertNull(dialog(activity, "hint"));
        // That action closes the hint and starts the services list, fragment type 2.
        Intent services = nextStarted();
        assertEquals(GenericFragmentActivity.class.getName(), services.getComponent().getClassName());
        assertEquals(2, services.getIntExtra("fragment_type", 0));

        PulseHint pulse = new PulseHint();
        pulse.text = "Jump to the first page";
        View anchor = activity.findViewById(R.id.section_scrubber_label_left);
        // The hint is anchored to the scrubber's left label, which the frame is expected to cover.
        PulseHintView view = new PulseHintView(activity, pulse, anchor);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view);
        View frame = view.findViewById(R.id.pulse_hint_frame);
        TextView bubble = (TextView) view.findViewById(R.id.pulse_hint_bubble);
        // The frame starts invisible.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // Runs main-looper tasks one at a time, up to 100, until the frame becomes visible. This
        // catches the fade-in while it is still attached, before it ends.
        for (int i = 0; i < 100 && frame.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The frame fades in while the bubble slides in with the hint text.
        assertTrue(frame.getAnimation() instanceof AlphaAnimation);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertTrue(bubble.getAnimation() instanceof TranslateAnimation);
        assertEquals("Jump to the first page", bubble.getText().toString());
        // One second later the frame's animation is a scale that repeats without end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(frame.getAnimation() instanceof ScaleAnimation);
        assertEquals(Animation.INFINITE, frame.getAnimation().getRepeatCount());
        int[] at = new int[2];
        int[] anchorAt = new int[2];
        // The frame sits at the anchor's screen position and has the anchor's width.
        frame.getLocationOnScreen(at);
        anchor.getLocationOnScreen(anchorAt);
        assertEquals(anchorAt[0], at[0]);
        assertEquals(anchorAt[1], at[1]);
        assertEquals(anchor.getWidth(), frame.getWidth());
    }

    /**
     * Each call shows a new welcome lightbox under the tag "hint", the tag the test's dialog
     * lookups use. It checks that the dialog is showing before returning.
     */
    private static HintLightboxFragment showHint(SectionTabletActivity activity) {
        HintLightboxFragment hint = new HintLightboxFragment();
        hint.setLightboxType(LightboxType.WELCOME);
        hint.show(activity.getSupportFragmentManager(), "hint");
        SectionTest.settle();
        assertNotNull(dialog(activity, "hint"));
        return hint;
    }

    /** The screen saver's settings, as the system starts them, show the stored fetch mode;
     * its row lists the modes with that one checked, and the one picked is stored. */
    @Test
    public void daydreamSettingsStoreTheFetchModePicked() {
        SectionTest.openFirstSection();
        // Starts the settings the way the system would, by class name in a new task.
        Intent system = new Intent().setClassName(app(), FlipboardDreamSettings.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FlipboardDreamSettings settings = start(system);
        // The fetch row shows its title and the stored mode, the first option by default.
        assertTrue(screen(settings).contains(settings.getString(R.string.daydream_fetch_title) + "\n" + settings.getString(R.string.daydreamOptionFirst)));
        ListView list = (ListView) settings.findViewById(R.id.daydreamList);
        // Row 0 opens no mode dialog.
        tapRow(list, 0);
        assertNull(dialog(settings, "daydream_update"));
        tapRow(list, 1);
        // Row 1 lists three modes, with the stored one checked.
        AlertDialog modes = (AlertDialog) dialog(settings, "daydream_update").getDialog();
        assertEquals(3, modes.getListView().getCount());
        assertEquals(0, modes.getListView().getCheckedItemPosition());
        pick(settings, "daydream_update", 1);
        // Picking the second mode stores "ALWAYS" and updates the row's text.
        assertEquals("ALWAYS", FlipboardManager.instance.prefs.getString("daydream_fetch_items", null));
        assertTrue(screen(settings).contains(settings.getString(R.string.daydreamOptionSecond)));
        tapRow(list, 1);
        // Reopening the list shows the new choice checked.
        assertEquals(1, ((AlertDialog) dialog(settings, "daydream_update").getDialog()).getListView().getCheckedItemPosition());
    }

    /** Errors: offline, a service tapped tells that the network is unavailable and a web page
     * loads nothing (a page laid out in a layout, the only one the app has, shows no message; one
     * made in code does); services not offered or unknown are not listed; without debug mode
     * nothing is logged and settings offer no request log. */
    @Test
    public void offlineUnknownServicesAndNoDebugLog() {
        SectionTabletActivity activity = openFirstSectionSignedIn();
        // Adds a "weather" and a "googlereader" account to the two from sign-in.
        FlipboardManager.instance.getUser().updateAccounts(List.of(account("flipboard", "77", "Sam"),
                account("social", "s77", "Sam Social"), account("weather", "w77", "Sam Weather"), account("googlereader", "g77", "Sam Reader")), null);
        SettingsActivity settings = openSettings(activity);
        // Without developer mode, settings has no request log row and no records are kept at all.
        assertFalse(screen(settings).contains(settings.getString(R.string.settings_request_log)));
        assertNull(NetworkManager.instance.activeRecords);
        tapSetting(settings, R.string.settings_services);
        GenericFragmentActivity screen = start(nextStarted());
        SectionTest.settle();
        ListView list = list(screen);
        // The weather account is left out of the list, while googlereader is listed as connected.
        assertEquals(List.of("# Your accounts", "social+", "googlereader+", "# More services", "photos", "news"), rows(list));

        // Resolved while still online.
        String help = FlipboardManager.instance.resolveUrl("help/services");
        setOnline(false);
        // Offline, tapping an unconnected service starts no sign-in and shows the
        // network-unavailable message instead.
        tapRow(list, rowOf(list, "photos"));
        assertNull(nextStarted());
        assertTrue(screen(screen), screen(screen).contains(screen.getString(R.string.network_unavailable)));

        LightBoxHintActivity page = start(new Intent(app(), LightBoxHintActivity.class).putExtra("extra_url", help));
        SectionTest.settle();
        // The page's web view, which comes from a layout, loads nothing and shows no "message"
        // dialog.
        assertNull(shadowOf((FLWebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(dialog(page, "message"));
        // A web view made in code shows the offline message instead.
        FLWebView made = new FLWebView(page);
        made.loadUrl(help);
        SectionTest.settle();
        assertNull(shadowOf(made).getLastLoadedUrl());
        assertTrue(screen(page).contains(page.getString(R.string.offline_message)));
        // Turns the network back on so the offline state does not stay set after the test.
        setOnline(true);
    }
}
