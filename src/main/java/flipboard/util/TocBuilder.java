/*
 * Builds a new user's table of contents, either from the preselected categories or from the user's
 * selections plus config overrides. Each builder adds sections to the user and queues cover
 * stories and the first two sections before the rest on a TocBuildTask. It then attaches a
 * TocBuildListener. buildTocIfNeeded checks the network and manager readiness, shows progress and
 * runs the default build in the background. The static startTime and tocBuilt are reset at each
 * build and read by the runnables that report the result.
 */
package flipboard.util;

import android.os.Build;
import android.os.SystemClock;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.Analytics;
import flipboard.io.NetworkManager;
import flipboard.model.CategoryEntry;
import flipboard.model.OverrideFilter;
import flipboard.model.UsageNavigation;
import flipboard.model.UsagePages;
import flipboard.service.ActivityLauncher;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.TocBuildTask;
import flipboard.service.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TocBuilder {
    /**
     * The same tag is used by showProgress and every dismissProgress call, so they find the same
     * dialog.
     */
    public static String dialogTag = "dialog_building_toc";
    /**
     * Elapsed-realtime start of the current build, used for the cancel and failure duration logs.
     */
    static long startTime;
    /**
     * Cleared when a build starts and set by FirstLaunchRunnable, so completion is handled once.
     */
    static boolean tocBuilt;
    public static Log log = Log.getLog("tocBuilder");

    // Builds the TOC from the entries that are preselected by default.
    static void buildDefaultToc(FlipboardActivity activity, UsagePages params, TocBuildListener listener) throws IOException {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.getUser();
        tocBuilt = false;
        startTime = SystemClock.elapsedRealtime();
        addStartingItems(user, params);
        List<Section2> list = user.sections;
        TocBuildTask task = flipboardManager.getFlap().buildToc(user, true, false);
        // Only cover stories are observed here, so that section alone decides the listener's
        // outcome.
        user.getCoverStories().addObserver(listener);
        task.add(user.getCoverStories());
        // The first two sections are queued right after cover stories; addAll then passes the full
        // list, those two included.
        for (int i = 0; i < 2 && i < list.size(); i++) {
            task.add(list.get(i));
        }
        user.markRefreshed();
        task.addAll(list);
        task.setCallback(new TocBuildCallback(flipboardManager, activity));
        task.start();
        // Counts the user's sections after the starting items were added.
        Analytics.logEvent("CategorySelector Done", "numSelections", Integer.valueOf(user.sections.size()));
    }

    public static void buildToc(FlipboardActivity activity, UsagePages params, Set<CategoryEntry> selections, TocBuildListener listener) {
        Section2 section;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        User user = flipboardManager.getUser();
        tocBuilt = false;
        startTime = SystemClock.elapsedRealtime();
        // Filters to selected entries while keeping params.categories order rather than the Set's
        // order.
        List<CategoryEntry> categoryEntries = new ArrayList();
        for (CategoryEntry entry : params.categories) {
            if (selections.contains(entry)) {
                categoryEntries.add(entry);
            }
        }
        // service sections are inserted after the first two entries, in their own order
        int nextNonEmail = 2;
        for (CategoryEntry category : params.defaults) {
            if (flipboardManager.isServiceSection(category.remoteId)) {
                // The index is clamped to the list size: with one selected category the first
                // service section goes at index 1 and the next at index 2, each ending up last.
                categoryEntries.add(nextNonEmail <= categoryEntries.size() ? nextNonEmail : categoryEntries.size(), category);
                nextNonEmail++;
            } else {
                categoryEntries.add(category);
            }
        }
        List<UsageNavigation> overrides = flipboardManager.getConfig().tocOverrides;
        if (overrides != null) {
            for (UsageNavigation usageNavigation : overrides) {
                boolean matches = false;
                OverrideFilter filter = usageNavigation.filter;
                // A null filter matches every device; otherwise a match on any one of the model,
                // brand, locale or manufacturer lists is enough.
                if (filter == null) {
                    matches = true;
                }
                if (!(matches || filter.models == null || Build.MODEL == null || !containsIgnoreCase(Build.MODEL, filter.models))) {
                    matches = true;
                }
                if (!(matches || filter.brands == null || Build.BRAND == null || !containsIgnoreCase(Build.BRAND, filter.brands))) {
                    matches = true;
                }
                // The locale is compared in its full toString form, for example "en_US", ignoring
                // case.
                if (!(matches || filter.locales == null || !containsIgnoreCase(Locale.getDefault().toString(), filter.locales))) {
                    matches = true;
                }
                if (!(matches || filter.manufacturers == null || Build.MANUFACTURER == null || !containsIgnoreCase(Build.MANUFACTURER, filter.manufacturers))) {
                    matches = true;
                }
                if (matches) {
                    // A non-negative position must not exceed the current list size, or add
                    // throws.
                    if (usageNavigation.position >= 0) {
                        categoryEntries.add(usageNavigation.position, usageNavigation.entry);
                    } else {
                        categoryEntries.add(usageNavigation.entry);
                    }
                }
            }
        }
        List<Section2> toBeAdded = new ArrayList();
        for (CategoryEntry entry : categoryEntries) {
            // Service sections are added as placeholders and not queued on the task; all other
            // sections go to toBeAdded.
            if (flipboardManager.isServiceSection(entry.remoteId)) {
                section = new Section2(entry.remoteId, entry.title, entry.remoteId, null, false);
                section.setPlaceholder(true);
                user.addSectionAndSync(section, false, "getStarted");
            } else {
                toBeAdded.add(user.addSectionAndSync(new Section2(entry, entry.title), true, "getStarted"));
            }
        }
        for (Section2 added : toBeAdded) {
            added.setNeedsRefresh(true);
        }
        TocBuildTask task = flipboardManager.getFlap().buildToc(user, true, false);
        user.getCoverStories().addObserver(listener);
        task.add(user.getCoverStories());
        // Unlike the default build, the first two selected sections are observed too, so the first
        // of them or cover stories to finish decides the outcome.
        for (int i = 0; i < 2 && i < toBeAdded.size(); i++) {
            section = toBeAdded.get(i);
            task.add(section);
            section.addObserver(listener);
        }
        user.markRefreshed();
        task.addAll(toBeAdded);
        // SelectionTocCallback handles completion here instead of TocBuildCallback.
        task.setCallback(new SelectionTocCallback(activity));
        task.start();
    }

    public static void buildTocIfNeeded(FlipboardActivity flipboardActivity, UsagePages params, TocBuildListener listener) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        tocBuilt = false;
        // When offline, only the offline dialog is posted; no progress is shown and no build runs.
        if (!NetworkManager.instance.isOnline()) {
            flipboardManager.postOnMainThread(new OfflineTocDialog(flipboardActivity));
        } else if (flipboardManager.isReady() || !flipboardManager.startupFailed()) {
            ActivityLauncher.showProgress(flipboardActivity, flipboardActivity.getResources().getString(R.string.building_toc_message), dialogTag);
            Runnable buildRunnable = new TocBuildRunnable(flipboardActivity, params, listener);
            // commit() writes fresh_user synchronously before the build is started.
            FlipboardManager.instance.prefs.edit().putBoolean("fresh_user", true).commit();
            // When ready, the build runs at once; otherwise a TocPollTask checks every 500 ms
            // after a 500 ms delay.
            if (flipboardManager.isReady()) {
                flipboardManager.runInBackground(buildRunnable);
                return;
            }
            // poll until the manager is ready, then build
            flipboardManager.timer.schedule(new TocPollTask(flipboardManager, buildRunnable, listener), 500, 500);
        } else {
            flipboardManager.postOnMainThread(new TocNotReadyDialog(flipboardActivity));
        }
    }

    /**
     * Adds preselected categories in order. The check for numAdded == 2 runs at the start of each
     * iteration, so service placeholders from defaults go after the second preselected entry:
     * preselected A, B, C gives A, B, services, C. If the second preselected entry is the last
     * category, no service sections are added.
     */
    private static void addStartingItems(User user, UsagePages params) {
        int numAdded = 0;
        for (CategoryEntry entry : params.categories) {
            if (numAdded == 2) {
                for (CategoryEntry defaultEntry : params.defaults) {
                    if (FlipboardManager.instance.isServiceSection(defaultEntry.remoteId)) {
                        Section2 section = new Section2(defaultEntry.remoteId, defaultEntry.title, defaultEntry.remoteId, null, false);
                        section.setPlaceholder(true);
                        user.addSectionAndSync(section, false, "getStarted");
                    }
                }
            }
            if (entry.preselected) {
                Section2 section = new Section2(entry, entry.title);
                user.addSectionAndSync(section, false, "getStarted");
                section.setNeedsRefresh(true);
                numAdded++;
            }
        }
    }

    /**
     * A null seek gives false and null names are skipped; names itself must be non-null, which the
     * callers check.
     */
    private static boolean containsIgnoreCase(String seek, Collection<String> names) {
        if (seek == null) {
            return false;
        }
        for (String name : names) {
            if (name != null && seek.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
