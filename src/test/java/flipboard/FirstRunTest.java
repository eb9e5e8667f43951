/*
 * Drives the first-run activity under Robolectric from the launcher's intent to the home screen
 * and checks what each step leaves behind. It covers the launcher's choice of screen, the category
 * tiles' toggling and the Done button's rule, the built sections and the server sync, and the
 * offline, alert and failure dialogs. It also covers cancelling the build, and the reminder alarm
 * and its notification. Every test starts the activity from launcher() and reads its results off
 * views, off dialog fragments found by tag, off the user's sections and off the next started
 * intent. tiles and looksSelected read the picker's state, and message reads an alert's text.
 */
package flipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.R;
import flipboard.model.CategoryEntry;
import flipboard.model.UsagePages;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.TocBuildListener;
import flipboard.util.TocBuilder;

/** From the launcher through first run to the home, and what they rest on. */
public class FirstRunTest extends AppHarness {

    /**
     * Tiles are recognised by their tag: every view under the decor view whose tag is a
     * CategoryEntry, in the order views returns them.
     */
    private static List<View> tiles(FirstRunActivity firstRun) {
        return views(firstRun.getWindow().getDecorView(), v -> v.getTag() instanceof CategoryEntry);
    }

    /** Whether the tile looks selected: checkmark and white text, or no mark and red text. */
    private static boolean looksSelected(View tile) {
        // The check mark decides the answer and the text colour must agree with it (white when
        // marked, dark red when not). A tile whose two signals disagree therefore fails the test
        // inside this predicate instead of being counted either way.
        boolean mark = ((ImageView) tile.findViewById(R.id.category_item_icon)).getDrawable() != null;
        int colour = ((TextView) tile.findViewById(R.id.category_item_text_view)).getCurrentTextColor();
        assertEquals(app().getColor(mark ? R.color.white : R.color.red_dark), colour);
        return mark;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherOpensFirstRunThenHome() {
        // On a first launch, the launcher intent points at first run.
        Intent first = launcher();
        assertEquals(FirstRunActivity.class.getName(), first.getComponent().getClassName());
        FirstRunActivity firstRun = start(first);
        doneButton(firstRun).performClick();
        waitFor("the home", firstRun::isFinishing);
        // Takes the home intent that finishing first run started, then drains the background work
        // it set off before the launcher is asked again.
        nextStarted();
        idleBackground();
        // Once first run has built sections, the launcher opens the tablet section screen as the
        // top level, on the first section, topic/news.
        Intent home = launcher();
        assertEquals(SectionTabletActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_is_top_level", false));
        assertEquals("topic/news", home.getStringExtra("sid"));
        // With no sections left, the launcher falls back to the table of contents and carries
        // neither extra.
        user().removeAllSections();
        Intent bare = launcher();
        assertEquals(TOCActivity.class.getName(), bare.getComponent().getClassName());
        assertFalse(bare.hasExtra("extra_is_top_level") || bare.hasExtra("sid"));
    }

    @Test
    public void tilesToggleAndDoneNeedsOneSelected() {
        FirstRunActivity firstRun = start(launcher());
        firstRun.findViewById(R.id.get_started_button).performClick();
        List<View> tiles = tiles(firstRun);
        // The picker shows 20 categories, three of which start selected.
        assertEquals(20, tiles.size());
        List<String> selected = new ArrayList<>();
        tiles.stream().filter(FirstRunTest::looksSelected).forEach(t -> selected.add(((CategoryEntry) t.getTag()).title));
        assertEquals(Arrays.asList("News", "Technology", "Travel"), selected);
        // The third tile, Business, starts unselected; two clicks select it and then unselect it
        // again.
        View business = tiles.get(2);
        business.performClick();
        assertTrue(looksSelected(business));
        business.performClick();
        assertFalse(looksSelected(business));
        // Clicking every selected tile unselects all three, so no category is picked.
        tiles.stream().filter(FirstRunTest::looksSelected).forEach(View::performClick);
        View done = doneButton(firstRun);
        // With nothing selected, Done is disabled and a click on it does nothing: no progress
        // dialog, no next screen, no sections.
        assertFalse(done.isEnabled());
        done.performClick();
        idleBackground();
        assertNull(dialog(firstRun, TocBuilder.dialogTag));
        assertNull(nextStarted());
        assertTrue(user().getVisibleSections().isEmpty());
        // Selecting a single tile again is enough to enable Done.
        business.performClick();
        assertTrue(done.isEnabled());
    }

    @Test
    public void doneBuildsTheSectionsSyncsAndOpensHome() {
        FirstRunActivity firstRun = start(launcher());
        idleBackground();
        assertFalse("a new user has no uid before first run's build", user().isLoggedIn());
        doneButton(firstRun).performClick();
        // Runs the queued fragment transaction so the progress dialog can be found by
        // TocBuilder.dialogTag while the build is still going.
        firstRun.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(dialog(firstRun, TocBuilder.dialogTag));
        waitFor("the home", firstRun::isFinishing);
        // The progress dialog is gone once first run finishes, and the home is the tablet section
        // screen.
        assertNull(dialog(firstRun, TocBuilder.dialogTag));
        assertEquals(SectionTabletActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Finishing first run clears the first-launch flag.
        assertFalse(LaunchActivity.isFirstLaunch());
        User user = user();
        assertTrue(user.isLoggedIn());
        waitFor("the user state from the server", () -> user.hasUserState() && user.copyUserState().getRevision() >= 0);
        List<String> titles = new ArrayList<>();
        for (Section2 section : user.getVisibleSections()) {
            titles.add(section.getTitle());
            // The title is the assertion message, so a failure names the section. Only social is a
            // placeholder, and every section that is not a placeholder is loaded.
            assertEquals(section.getTitle(), section.getRemoteId().equals("social"), section.isPlaceholder());
            assertEquals(section.getTitle(), !section.isPlaceholder(), section.isLoaded());
        }
        // The three preselected categories come back with Social and Editor's Picks added by the
        // build, in this order.
        assertEquals(Arrays.asList("News", "Technology", "Social", "Travel", "Editor's Picks"), titles);
    }

    @Test
    public void offlineShowsTheOfflineDialogAndBuildsNothing() {
        FirstRunActivity firstRun = start(launcher());
        // Going offline after the activity starts makes Done show the dialog tagged error instead
        // of building.
        setOnline(false);
        doneButton(firstRun).performClick();
        waitFor("the offline dialog", () -> dialog(firstRun, "error") != null);
        assertEquals(app().getString(R.string.toc_offline_message), message((AlertDialog) dialog(firstRun, "error").getDialog()));
        // No progress dialog was opened and no section was built.
        assertNull(dialog(firstRun, TocBuilder.dialogTag));
        assertTrue(user().getVisibleSections().isEmpty());
        assertFalse(firstRun.isFinishing());
    }

    /** The picker's Business tile stands for the stand-in's "topic/alert-test", whose item is an alert. */
    @Test
    public void alertItemShowsItsTextWithHelp() {
        FirstRunActivity firstRun = start(launcher());
        View tile = tiles(firstRun).get(2);
        ((CategoryEntry) tile.getTag()).remoteId = "topic/alert-test";
        tile.performClick();
        doneButton(firstRun).performClick();
        // Both conditions must hold: the governor alert is up and the progress dialog has gone, so
        // the build has ended.
        waitFor("the alert", () -> dialog(firstRun, "governor") != null && dialog(firstRun, TocBuilder.dialogTag) == null);
        AlertDialog alert = (AlertDialog) dialog(firstRun, "governor").getDialog();
        assertEquals("This section can't be built right now. Please try again later.", message(alert));
        assertEquals(app().getString(R.string.get_help_button), alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(firstRun.isFinishing());
        assertTrue(LaunchActivity.isFirstLaunch());
        // Counting the fragments tagged governor proves that the alert was not shown twice.
        assertEquals("alert dialogs shown", 1,
                firstRun.getSupportFragmentManager().getFragments().stream().filter(f -> "governor".equals(f.getTag())).count());
    }

    /** Built as FirstRunActivity's TocBuildCallback does, from a configuration with a section the server has no items for. */
    @Test
    public void failedBuildShowsTheFailureDialog() {
        FirstRunActivity firstRun = start(launcher());
        CategoryEntry empty = new CategoryEntry();
        empty.remoteId = "topic/nothing-here";
        empty.title = "Nothing here";
        UsagePages config = new UsagePages();
        config.categories = Collections.singletonList(empty);
        config.defaults = Collections.emptyList();
        // buildToc runs on the app's background thread through runInBackground, with the same kind
        // of listener the activity uses; the test then waits on the main thread for the dialog it
        // produces.
        FlipboardManager.instance.runInBackground(() -> TocBuilder.buildToc(firstRun, config,
                Collections.singleton(empty), new TocBuildListener(firstRun)));
        waitFor("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Draining the background work after the dialog shows lets anything else that the failure
        // set off finish before the counts are made.
        idleBackground();
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.toc_error_title), shadowOf(failure).getTitle().toString());
        assertEquals(app().getString(R.string.toc_failed_message), message(failure));
        assertEquals(app().getString(R.string.help_button), failure.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(firstRun.isFinishing());
        assertTrue(LaunchActivity.isFirstLaunch());
        // Only failure dialogs are counted: first run's topics reminder may come up every 14 s on a slow machine.
        assertEquals("failure dialogs shown", 1, new HashSet<>(ShadowDialog.getShownDialogs()).stream()
                .filter(d -> d instanceof AlertDialog && app().getString(R.string.toc_error_title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
    }

    /** The back key on the progress dialog, while the app's background thread is still busy. */
    @Test
    public void cancellingTheBuildLeavesNoSections() {
        FirstRunActivity firstRun = start(launcher());
        idleBackground();
        // holdBackground keeps the app's background thread busy until the latch is counted down,
        // so the build cannot progress while the dialog is cancelled.
        CountDownLatch busy = holdBackground();
        doneButton(firstRun).performClick();
        firstRun.getSupportFragmentManager().executePendingTransactions();
        // Cancelling the fragment's Dialog is what a back key press on it does.
        dialog(firstRun, TocBuilder.dialogTag).getDialog().cancel();
        waitFor("the dialog gone", () -> dialog(firstRun, TocBuilder.dialogTag) == null);
        // The background thread is released only after the cancel, so the build's remaining work
        // runs after the user has backed out.
        busy.countDown();
        idleBackground();
        assertNull(nextStarted());
        assertFalse(firstRun.isFinishing());
        assertTrue(LaunchActivity.isFirstLaunch());
        // A single section remains and it is hidden, so the cancelled build leaves the user no
        // visible section.
        assertEquals(1, user().sections.size());
        assertTrue(user().sections.get(0).isHidden());
    }

    @Test
    public void leavingFirstRunSchedulesTheReminderThatReopensIt() {
        // The activity goes through its whole lifecycle without Done, as when a user leaves first
        // run; leaving is what schedules the reminder.
        Robolectric.buildActivity(FirstRunActivity.class, launcher()).setup().pause().stop().destroy();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        waitFor("the reminder alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time minus now, in hours, rounded: an alarm 14,400,000 ms ahead gives
        // exactly 4.0, and a few seconds either side still rounds to 4.
        assertEquals(4, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 3600000.0));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FirstRunActivity.AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The manifest declares the receiver under the nested class's binary name.
        assertEquals(1, app().getPackageManager().queryBroadcastReceivers(fired, 0).size());
        // The receiver is called directly with the saved intent, as the alarm would deliver it.
        new FirstRunActivity.AlarmReceiver().onReceive(app(), fired);
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        waitFor("the reminder notification", () -> notifications.size() == 1);
        Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(FirstRunActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent reopens first run with the extra that marks the opening as
        // coming from the reminder.
        assertTrue(open.getBooleanExtra("extra_submit_reminder_notification_usage", false));
        start(open);
        // Starting first run from the notification clears the scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
