/*
 * Runs the first-launch flow, in which the user picks categories on a flip-paged view and is then
 * sent to building the table of contents, to account creation or login, or to ActivityLauncher.
 * onCreate either restores the selection, config and build listener from retained state, or loads
 * the first-launch config and preselects categories according to the A/B variant. onTileClicked
 * edits selectedCategories and gates the next button on minimumCategories, while doneSelecting and
 * finishSetup choose the next step. onResume and onPause send enter and exit usage events unless
 * skipAnalytics is set. onResume also cancels the reminder alarm, and onDestroy runs
 * ScheduleReminderRunnable under a partial wake lock while first launch is still flagged.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import flipboard.abtest.firstlaunch.FirstLaunchTest;
import flipboard.abtest.firstlaunch.FirstLaunchVariant;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.firstrun.FirstRunPage;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.flip.PageDirection;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.AnalyticsService;
import flipboard.io.NetworkManager;
import flipboard.model.CategoryEntry;
import flipboard.model.EventType;
import flipboard.model.UsageAction;
import flipboard.model.UsageCategory;
import flipboard.model.UsageEvent;
import flipboard.model.UsageKey;
import flipboard.model.UsagePages;
import flipboard.service.ActivityLauncher;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.util.ActivityTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.TocBuildListener;
import flipboard.util.TocBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FirstRunActivity extends FlipboardActivity {
    /**
     * Static, so once the HIGHER_MINIMUM_SELECTED variant raises it to 4 it stays 4 for later
     * instances in the same process.
     */
    private static int minimumCategories = 1;
    private FirstRunView firstRunView;
    private List<Section2> pendingItems = new ArrayList<>();
    UsagePages firstRunConfig;
    Set<CategoryEntry> selectedCategories;
    private boolean skipAccountCreation;
    boolean needsAccount;
    /**
     * Start time and count of the developer tap sequence read by onFirstLaunchClick.
     */
    private long firstTapTime = 0;
    private int tapCount = 0;
    /**
     * Set by logCategorySelectorExit so that onResume and onPause stop sending enter and exit
     * events; cleared again when account creation returns with the user still anonymous.
     */
    boolean skipAnalytics;
    /**
     * Reported as the success value of the exit event in onPause; set when the user heads to login
     * and reset on every onResume.
     */
    private boolean signedIn;
    /**
     * Created in finishSetup and carried across recreation through retainState.
     */
    TocBuildListener firstRunTask;
    /**
     * Stops onDestroy from scheduling a second reminder; reset on every onResume.
     */
    private boolean reminderScheduled;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LaunchActivity.isFirstLaunch()) {
            finish();
        }
        // finish() only marks the activity as finishing, so this return is what stops setup when
        // first launch is already done.
        if (isFinishing()) {
            return;
        }
        checkFirstLaunch = false;
        if (FirstLaunchTest.getVariant() == FirstLaunchVariant.HIGHER_MINIMUM_SELECTED) {
             minimumCategories = 4;
        }
        // Non-null after recreation, when retainState supplied it; the config is then reused
        // rather than reloaded.
        FirstRunState state = (FirstRunState) getRetainedState();
        Intent intent = getIntent();
        if (state != null) {
            selectedCategories = state.selectedCategories;
            firstRunConfig = state.firstRunConfig;
            firstRunTask = state.firstRunTask;
        } else {
            try {
                firstRunConfig = FlipboardManager.instance.loadFirstLaunchConfig();
            } catch (IOException e) {
                Log.main.warning("Exception loading first launch config, can't create a new flipboard now");
                // Without a config there are no categories to show, so the activity ends here.
                finish();
                return;
            }
            selectedCategories = new HashSet<>();
            if (FirstLaunchTest.getVariant() == FirstLaunchVariant.MORE_PRESELECTED_CATEGORIES) {
                // Picks categories by position and skips any index past the end of the list, so a
                // config of 5 categories preselects indices 0, 1, 2 and 4.
                for (int i : new int[]{0, 1, 2, 4, 6, 8, 10, 12, 15}) {
                    if (i < firstRunConfig.categories.size()) {
                        selectedCategories.add(firstRunConfig.categories.get(i));
                    }
                }
            } else {
                for (CategoryEntry topic: firstRunConfig.categories) {
                    if (topic.preselected) {
                        selectedCategories.add(topic);
                    }
                }
            }
            // Runs only on a fresh start: when an account is required, the user's sections are
            // cleared; otherwise an empty anonymous user is replaced with a default user.
            if (FlipboardManager.instance.getConfig().isAccountRequired()) {
                flipboardManager.getUser().removeAllSections();
            } else if (flipboardManager.getUser().isEmptyAnonymousUser()) {
                flipboardManager.createDefaultUser();
            }
        }
        this.firstRunView = new FirstRunView(this);
        firstRunView.addCategories(firstRunConfig, selectedCategories);
        // The intent's start page is applied first, and a saved flip position overrides it after
        // recreation.
        int extraStartPage = intent.getIntExtra("extra_first_run_start_page", 0);
        if (extraStartPage != 0) firstRunView.flipTo(extraStartPage);
        if (savedInstanceState != null) {
            int currentPage = savedInstanceState.getInt("flip_position");
            firstRunView.flipTo(currentPage);
        }
        setContentView(this.firstRunView);
        // For example, with a minimum of 4 and 3 preselected categories, next stays disabled until
        // one more tile is chosen.
        firstRunView.setNextEnabled(selectedCategories.size() >= minimumCategories);
        AnalyticsService.trackIntent(getIntent());
        // Only on a fresh start, so the account-required dialog does not reappear after
        // recreation.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra("extra_show_invite_dialog", false)) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setMessageRes(R.string.accountRequiredMessage);
                dialog.setTitleRes(R.string.accountRequiredTitle);
                dialog.setPositiveButton(R.string.ok_button);
                dialog.show(getSupportFragmentManager(), "account_required");
            }
        }
        if (intent.getBooleanExtra("extra_submit_reminder_notification_usage", false)) {
            FlipboardManager.instance.logUsage(UsageCategory.reminder_notification);
            FlipboardManager.instance.runInBackground(new ReminderUsageRunnable(this));
            // The extra is removed after logging so that this intent reports the reminder usage
            // once.
            intent.removeExtra("extra_submit_reminder_notification_usage");
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Set to true on every resume; onSignInClicked sets it to false when the user chooses to
        // log in.
        AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putBoolean("feed_first_guide_new_user_key", true));
        firstRunView.resume();
        boolean messageShown = false;
        if (flipboardManager.prefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            // The flag is removed before the dialog is shown, so the smartlink message appears
            // once; pending messages are checked only when it was not shown.
            AndroidUtil.apply(flipboardManager.prefs.edit().remove("show_firstlaunch_smartlink_message"));
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleRes(R.string.smartlinkMessageTitle);
            dialog.setMessageRes(R.string.smartlinkMessageText);
            dialog.setPositiveButton(R.string.ok_button);
            dialog.disableCancel();
            dialog.setListener(new SmartlinkDialogListener(this));
            dialog.show(getSupportFragmentManager(), "smartlink_message");
            messageShown = true;
        }
        if (!messageShown) {
            checkPendingMessages();
        }
        Intent broadcastIntent = new Intent(FlipboardApplication.instance, AlarmReceiver.class);
        // Builds a PendingIntent for AlarmReceiver with a fixed request code and cancels any alarm
        // set with a matching intent, so no reminder fires while this screen is in front.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        this.reminderScheduled = false;
        this.signedIn = false;
        ActivityTracker.track(this);
        if (!this.skipAnalytics) {
            UsageEvent event = new UsageEvent(UsageAction.enter, EventType.firstlaunch);
            FirstRunPage pageType = this.firstRunView.currentPageState();
            event.setValue(UsageKey.type, pageType);
            event.sendAsync();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (!this.skipAnalytics) {
            UsageEvent event = new UsageEvent(UsageAction.exit, EventType.firstlaunch);
            FirstRunPage pageType = this.firstRunView.currentPageState();
            event.setValue(UsageKey.type, pageType);
            // Success is 1 only if the user chose sign-in since the last resume.
            if (!this.signedIn) {
                event.setValue(UsageKey.success, 0);
            } else {
                event.setValue(UsageKey.success, 1);
            }
            event.sendAsync();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Schedules a reminder only while first launch is still flagged, on Jelly Bean or later,
        // and at most once per resume cycle.
        if (!reminderScheduled && LaunchActivity.isFirstLaunch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            reminderScheduled = true;
            runWithWakeLock(this, new ScheduleReminderRunnable(this));
        }
    }

    /**
     * Static so that AlarmReceiver can use it with a receiver context. The partial wake lock is
     * acquired before the background hand-off and is not released here; the lock is passed to
     * WakeLockRunnable along with the task.
     */
    static void runWithWakeLock(Context context, final Runnable runnable) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();
        WakeLockRunnable wakeLockRunnable = new WakeLockRunnable(runnable, wakeLock);
        FlipboardManager.instance.runInBackground(wakeLockRunnable);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to flip to the same page after recreation.
        outState.putInt("flip_position", firstRunView.getCurrentIndex());
    }

    /**
     * Pairs with getRetainedState in onCreate, keeping the selection, config and build listener
     * across recreation.
     */
    @Override public final Object retainState() {
        return new FirstRunState(this, selectedCategories, firstRunConfig, firstRunTask);
    }

    public void onGetStartedClicked(View v) {
        FlipboardManager.instance.pendingLaunchAction = null;
        firstRunView.flip(PageDirection.NEXT);
    }

    // Four quick taps within seven seconds on a developer build skip account creation.
    public void onFirstLaunchClick(View v) {
        // The first tap records the time and sets the count to 1, and taps inside the 7000 ms
        // window raise it to 2 and then 3. The fourth tap sets skipAccountCreation and resets the
        // count. A tap after the window with a nonzero count only resets the count, so the tap
        // after that starts a new run.
        if (FlipboardManager.instance.developerMode) {
            if (firstTapTime > System.currentTimeMillis() - 7000) {
                if (tapCount == 3) {
                    Dialogs.showMessage(this, "Build Flipboard Enabled");
                    skipAccountCreation = true;
                    tapCount = 0;
                } else {
                    tapCount++;
                }
            } else {
                if (tapCount == 0) {
                    firstTapTime = System.currentTimeMillis();
                    tapCount++;
                } else {
                    tapCount = 0;
                }
            }
        }
    }

    public void onSignInClicked(View v) {
        // Request code 1 is also used when account creation redirects to login in
        // onActivityResult.
        AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putBoolean("feed_first_guide_new_user_key", false));
        signedIn = true;
        FlipboardManager.instance.pendingLaunchAction = null;
        startActivityForResult(new Intent(this, LoginActivity.class).putExtra("in_first_launch", true), 1);
    }

    public void doneSelecting(View v) {
        // With an unset device clock only an error dialog is shown. Otherwise setup goes straight
        // on unless an account is required and the user is anonymous without the developer skip;
        // in that case CreateAccountActivity is started and its result arrives in
        // onActivityResult.
        if (!FlipboardApplication.instance.isClockSet()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setPositiveButton(R.string.ok_button);
            dialog.setMessageRes(R.string.dateErrorMessage);
            dialog.show(getSupportFragmentManager(), "date");
        } else {
            boolean isAnonymous = !FlipboardManager.instance.getUser().isLoggedIn();
            needsAccount = FlipboardManager.instance.getConfig().isAccountRequired();
            if (!needsAccount || !isAnonymous || skipAccountCreation) {
                this.finishSetup();
                // The developer skip is consumed by a single use.
                skipAccountCreation = false;
            } else {
                logCategorySelectorExit();
                startActivityForResult(new Intent(this, CreateAccountActivity.class).putExtra("in_first_launch", true), 7737);
            }
        }
    }

    final void logCategorySelectorExit() {
        UsageEvent event = new UsageEvent(UsageAction.exit, EventType.firstlaunch);
        event.setValue(UsageKey.type, FirstRunPage.category_selector);
        event.setValue(UsageKey.success, 1);
        event.sendAsync();
        // Keeps onPause from sending a second exit event for the same page.
        this.skipAnalytics = true;
    }

    final void finishSetup() {
        // Created before the online check, so it is set even when the offline dialog stops setup.
        firstRunTask = new FirstRunTocListener(this, this);

        if (!NetworkManager.instance.isOnline()) {
            String message = getString(R.string.toc_offline_message);
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitleRes(R.string.offlineTitle);
            dialog.setMessage(message);
            dialog.setNegativeButton(R.string.ok_button);
            dialog.show(getSupportFragmentManager(), "error");
        } else {
            assert selectedCategories.size() >= minimumCategories;

            // Java assertions are off unless enabled, so this check is what actually stops a build
            // below the minimum.
            if (selectedCategories.size() < minimumCategories) {
                return;
            }

            // The build runs when the TOC is already loaded or no login is pending; a pending
            // login with no TOC yet hands off to ActivityLauncher instead.
            if (flipboardManager.isTocLoaded() || !flipboardManager.hasPendingLogin()) {
                FLProgressDialog dialog = new FLProgressDialog();
                dialog.setMessageRes(R.string.building_toc_message);
                dialog.setListener(new BuildingDialogListener(this));
                dialog.show(this, TocBuilder.dialogTag);

                TocBuildCallback buildCallback = new TocBuildCallback(this);
                AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putBoolean("fresh_user", true));
                if (!flipboardManager.isTocLoaded()) {
                    // WaitForTocTask polls every 500 ms, first after 500 ms, with the callback; an
                    // already loaded TOC runs the callback at once in the background.
                    flipboardManager.timer.schedule(new WaitForTocTask(this, buildCallback), 500L, 500L);
                } else {
                    flipboardManager.runInBackground(buildCallback);
                }
            } else {
                ActivityLauncher.start(this);
            }
        }
    }

    public void onTileClicked(View v) {
        CategoryEntry gridItem = (CategoryEntry) v.getTag();
        // remove returns true when the tile was selected, so its negation toggles: a selected tile
        // is dropped and an unselected one is added.
        boolean selected = !selectedCategories.remove(gridItem);
        if (selected) {
            selectedCategories.add(gridItem);
        }
        firstRunView.setNextEnabled(selectedCategories.size() >= minimumCategories);
        SelectCategoriesGrid.styleCategory(this, v, (FLStaticTextView) v.findViewById(R.id.category_item_text_view), gridItem, selected);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Account-creation result: a cancel whose data carries result 101 redirects to login; any
        // other outcome checks login state, posting AccountCreatedRunnable on the main thread when
        // logged in, or turning analytics back on when still anonymous.
        if (requestCode == 7737) {
            if (resultCode == RESULT_CANCELED && data != null) {
                int result = data.getIntExtra("result", 0);
                if (result == 101) {
                    signedIn = true;
                    FlipboardManager.instance.pendingLaunchAction = null;
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                }
            } else {
                boolean isAnonymous = !FlipboardManager.instance.getUser().isLoggedIn();
                if (!isAnonymous) {
                    FlipboardManager.instance.postOnMainThread(new AccountCreatedRunnable(this));
                } else {
                    skipAnalytics = false;
                }
            }
        } else if (requestCode == 57) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public boolean onSearchRequested() {
        // Returns true without calling super, so the search key opens no search here.
        return true;
    }

    @Override protected final void onRefresh() {
        super.onRefresh();
        firstRunView.scheduleWarning();
    }

    @Override public final String getPageName() {
        return "first_launch";
    }

    /**
     * Runs the reminder work under a wake lock, because the process is not kept awake after
     * onReceive returns.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FirstRunActivity.runWithWakeLock(context, new ReminderAlarmRunnable(this, intent, context));
        }
    }
}
