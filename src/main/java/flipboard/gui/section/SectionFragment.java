package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import flipboard.activities.BaseFragment;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.ProfilePage;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.ActionBarHost;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlipState;
import flipboard.gui.flip.PageDirection;
import flipboard.gui.flip.PageHolder;
import flipboard.gui.flip.SectionPageList;
import flipboard.gui.hints.FeedFirstGuideView;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.CoverSectionItemTablet;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.item.InterstitialView;
import flipboard.gui.item.ListItemTablet;
import flipboard.gui.item.PageboxList;
import flipboard.gui.item.PostItemTabletEnumerated;
import flipboard.gui.item.SectionItemTablet;
import flipboard.gui.personal.FLDrawerLayout;
import flipboard.gui.section.item.AlbumItem;
import flipboard.gui.section.item.ImageItem;
import flipboard.gui.section.item.PostItem;
import flipboard.gui.section.item.ProfileBioItem;
import flipboard.gui.section.item.ProfileSummaryItem;
import flipboard.gui.section.item.StatusItem;
import flipboard.gui.toc.CoverPage;
import flipboard.io.Analytics;
import flipboard.io.NetworkManager;
import flipboard.io.TrackingEvent;
import flipboard.json.JsonParser;
import flipboard.model.Ad;
import flipboard.model.EventType;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.model.GroupTemplate;
import flipboard.model.ContributorInvite;
import flipboard.model.LayoutArea;
import flipboard.model.SidebarGroup;
import flipboard.model.UsageAction;
import flipboard.model.UsageEvent;
import flipboard.model.UsageKey;
import flipboard.model.UsageSource;
import flipboard.service.AdEvent;
import flipboard.service.AdEventType;
import flipboard.service.AdManager;
import flipboard.service.AdPage;
import flipboard.service.BuildState;
import flipboard.service.CrashListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.SubscriptionHelper;
import flipboard.service.User;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioPlayer;
import flipboard.tracking.ItemTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.ContentUtil;
import flipboard.util.ObjectUtil;
import flipboard.util.DetailType;
import flipboard.util.LinkifyUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.ShareUtil;
import flipboard.util.StringUtil;
import flipboard.util.TopicPicker;
import flipboard.util.VideoUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives taps on item views through onClick, flip-state events from the pager through onEvent
 * (registered in onCreateView), and the page callbacks setPage and refresh; on tablets the
 * scrubber is given this fragment as its scrub listener.
 */
public final class SectionFragment extends BaseFragment implements View.OnClickListener, PageCallback, Observer {
    /**
     * When this log is enabled, buildGroup scores each placed item again after choosing a
     * template, so the template scores show up in the log.
     */
    public static final Log templateLog = Log.getLog("templates");
    /**
     * Item types that addVisibleItem accepts (checked after lowercasing) and that createPageView
     * draws directly; createPageView draws any other type as a status built from its first child
     * item, or gives no page when there is no child.
     */
    private static final List<String> pageTypes = Arrays.asList(new String[]{"post", "status", "image", "video", "album",
            "audio", "list", "section", "sectionCover", "pagebox", "group", "synthetic-client-app-cover",
            "synthetic-client-profile-page", "synthetic-client-profile-summary-item", "synthetic-action-refresh", MeteringPage.TYPE});
    /**
     * Request codes tell onActivityResult which started activity a result comes from; this one is
     * package-visible, the others are private.
     */
    static final int REQUEST_CODE_RECEIVED_CONTRIBUTOR_INVITE = 7737;
    private static final int REQUEST_CODE_VIEW_SUBSECTION = 20023;
    private static final int REQUEST_CODE_VIEW_DETAILS = 20034;
    private static final int REQUEST_CODE_CHANGE_SECTION_PROMINENCE = 20035;
    /**
     * Created once by registerAudioListener and removed from the audio player in onDestroy.
     */
    private Observer<AudioPlayer, AudioEvent, Object> audioListener;
    /**
     * Created by attachAdManager only once the section is loaded, so it stays null before that and
     * every caller checks it first.
     */
    AdManager adManager;
    /**
     * Volatile and created under lock in attachAdManager with a check before and after taking the
     * lock, so only one listener is registered; onDestroyView and onDestroy remove it and set it
     * back to null.
     */
    private volatile Observer<AdManager, AdEvent, Object> adListener;
    /**
     * Filled on first use by getBackupTemplate.
     */
    private GroupTemplate backupTemplate;
    /**
     * When true, appending in processNewItems skips items that are already marked seen.
     */
    private boolean skipHidden;
    /**
     * When true, a flip that ends idle on the last page schedules LoadMoreTask.
     */
    boolean useCoverStories;
    /**
     * Gates markSeenItems; onCreate sets it when the section uses cover stories or tracks seen
     * items.
     */
    private boolean flipEnabled;
    /**
     * Observer of the section's build state, added in onCreate and removed in onDestroy.
     */
    private Observer<Section2, BuildState, Object> sectionListener;
    /**
     * The "section viewed" tracking event; onCreate builds it only when the section is found, and
     * onDestroy adds counts and durations and finishes it.
     */
    private TrackingEvent sectionEvent;
    /**
     * Set on the first call of logProfileEvent; non-null means the profile event has already been
     * sent.
     */
    private UsageEvent profileEvent;
    /**
     * elapsedRealtime of the last onResume; onPause adds the time since then to layoutViewTime.
     */
    private long resumeTime;
    /**
     * Milliseconds spent on the pages, summed over resume and pause pairs.
     */
    private long layoutViewTime;
    /**
     * Milliseconds of activity reported back by detail activities in onActivityResult; added to
     * layoutViewTime for the tracking duration.
     */
    private long activeTime;
    private int pendingFlipCount;
    /**
     * Flips summed from the pager each time its view is destroyed; reported plus one as flipCount.
     */
    private int flipCount;
    /**
     * Deepest pager depth seen over all view lifetimes of this fragment.
     */
    private int maxSectionDepth;
    /**
     * Marks the next processNewItems call as an initial load; processNewItems reads it and clears
     * it at once.
     */
    boolean skipNextAdd;
    /**
     * The last autoOpen item seen; openTopItemDetail opens it in a detail activity and clears it.
     */
    private FeedItem pendingDetailItem;
    /**
     * Callback handed to section.refresh when the section starts with nothing to show.
     */
    private Callback<Object> refreshCallback;
    /**
     * True while the loading page is in the pager; addGroupAt removes that page when real content
     * arrives.
     */
    private boolean loadingShown;
    /**
     * The last of the unseen items that opened a gap; when the old pages are dropped it becomes
     * lastItem so appending resumes after it.
     */
    private FeedItem gapResumeItem;
    /**
     * Index of the first old page after the new pages; addGroupAt moves it up by one for each
     * group inserted at or before it.
     */
    private int gapIndex;
    /**
     * True while new items sit in front of old pages; tryNukeOldPages drops the old pages and
     * clears it.
     */
    private boolean hasGap;
    /**
     * A bundle given through setPendingState; onCreate uses it once in place of a null saved
     * state.
     */
    private Bundle pendingState;
    /**
     * Tracking event for a multi-page group (one with pageInfo) while it is on screen; started and
     * ended as pages change.
     */
    private TrackingEvent franchiseEvent;
    /**
     * The group whose franchise event is open; endFranchiseEvent reads its page index and sets it
     * back to null.
     */
    private Group franchiseGroup;
    /**
     * Created with the groups in onCreate; tryNukeOldPages removes the entries for the items of
     * each dropped group.
     */
    private Map<FeedItem, Integer> groupByItem;
    /**
     * The section's prominence override at creation; a different value after the density settings
     * return relaunches the section.
     */
    private String initialProminence;
    /**
     * Fake items added by a debug menu action; tryNukeOldPages puts them before the section's
     * items when it reprocesses the feed.
     */
    ArrayList<FeedItem> debugItems;
    /**
     * The cover-stories cover page group, created when the cover is to be shown.
     */
    Group coverGroup;
    /**
     * When set, pages are told they are visible only while the drawer is closed.
     */
    private DrawerLayout drawerLayout;
    /**
     * The synthetic profile page group of a profile section.
     */
    Group profileGroup;
    /**
     * One Group per pager page, in pager order, so a page index is also an index into this list.
     */
    ObservableList<Group> groups;
    /**
     * New items from the top of the feed waiting to be built into pages in front of the old ones;
     * addPages builds these before visibleItems.
     */
    ObservableList<FeedItem> pendingItems;
    /**
     * Items not yet placed on any page; buildGroup removes each item it places, so the list
     * shrinks as pages are built.
     */
    ObservableList<FeedItem> visibleItems;
    /**
     * Sidebar groups still to be placed on a page; buildGroup removes the one it uses, and
     * addPages hands a copy to the background build.
     */
    ObservableList<FeedGroup> pageboxes;
    /**
     * The view of the last sectionCover item drawn by createPageView.
     */
    CoverSectionItemTablet coverItemView;
    Section2 section;
    /**
     * Set by scrollToSectionItem; while it is true createPageView draws a loading placeholder for
     * items the section still marks as pending.
     */
    public boolean scrollPending;
    /**
     * Null until onCreateView and again after onDestroyView, which is why most methods check it.
     */
    SectionPageList pagerView;
    /**
     * The newest item already known; processNewItems stops collecting unseen items when it reaches
     * this one.
     */
    FeedItem firstItem;
    /**
     * The section's top item used for the first page; a refresh marker that differs from it makes
     * processNewItems replace the first page.
     */
    FeedItem topItem;
    /**
     * Set in onCreate from either of two launch extras; pages and the loading page get it through
     * setLoading, and it picks the saved-section toast text.
     */
    boolean launchedFromSamsung;
    /**
     * Read from the arguments in onCreate and passed to every page and loading view created here.
     */
    public boolean isTopLevel;
    /**
     * The subsection button whose background was tinted when the subsection list opened; the tint
     * is cleared when that activity returns.
     */
    private View currentDetailView;
    /**
     * Number of times the cart menu item was used; reported in onDestroy.
     */
    private int viewCartCount;
    /**
     * Index into groups of the page on screen; set through setCurrentViewIndex on the main thread.
     */
    int currentViewIndex;
    /**
     * The last item already taken from the section feed; appending in processNewItems starts after
     * it.
     */
    private FeedItem lastItem;
    /**
     * A single loading view reused by showLoadingPage and removed by hideLoadingPage.
     */
    EmptySectionView loadingPage;
    /**
     * Created only on tablets in onCreateView, so it is null on phones and every scrubber helper
     * checks it.
     */
    SectionScrubber scrubber;
    /**
     * Set to true by markRestored.
     */
    boolean wasRestored;
    FlipboardManager appState = FlipboardManager.instance;
    private final StringBuffer debugLogBuffer = new StringBuffer();
    /**
     * Guards the lazy creation of adManager and adListener in attachAdManager.
     */
    private final Object lock = new Object();
    /**
     * Starts at one; onDestroyView adds the pager's flips and onActivityResult adds flips reported
     * by detail activities.
     */
    private int flipCountTotal = 1;
    final boolean isTablet = FlipboardApplication.instance.isTablet();
    boolean addedNewItems = false;
    private int pageCountHint = 0;
    /**
     * Cleared by disableTouch; while false the pull-to-refresh toast in processNewItems is not
     * shown.
     */
    private boolean touchEnabled = true;
    /**
     * Outside developer mode a size mismatch between pages and groups is reported only once per
     * fragment.
     */
    private boolean sizeMismatchReported = false;
    /**
     * True while a group build or an ad insertion runs; compareAndSet from false to true lets only
     * one of them start, and the holder sets it back to false when done.
     */
    final AtomicBoolean loadingFlag;
    /**
     * The fromStart of an addPages call that came while a build was running, or null: that build
     * makes it when it ends (ApplyGroupsTask).
     */
    Boolean deferredPages;
    /**
     * Audio player taken from the app state in the constructor; registerAudioListener observes it.
     */
    final AudioPlayer audioService;

    /**
     * Builds a page holding only the pull-to-refresh view, not rendered to a bitmap and flagged as
     * a refresh page.
     */
    static SectionLayout createActionPageView(SectionFragment fragment, Context context, Group group) {
        SectionLayout page = new SectionLayout(context, group, fragment.isTopLevel);
        page.applyRenderMode(false);
        page.isRefreshPage = true;
        page.addItemView((ViewGroup) View.inflate(context, R.layout.pull_to_refresh_item, null));
        return page;
    }

    /**
     * Static bridges that let helper classes reach private or package members of a given fragment.
     */
    static SectionLayout createLayout(SectionFragment fragment, Group group) {
        return fragment.createGroupView(group);
    }

    static List buildItemGroups(SectionFragment fragment, FeedItem parent, List prevGroups, List pageboxes) {
        return fragment.buildGroups(parent, prevGroups, pageboxes);
    }

    /**
     * Does nothing in read-only mode. Builds a profile group with the header item; if
     * createProfileGroup gives null (no activity, or a tablet with tablet profiles turned off)
     * nothing is posted, otherwise it posts an insert when no profile page exists yet and a
     * removal runnable when one does.
     */
    static void setFirstItem(SectionFragment fragment, FeedItem headerItem) {
        if (!FlipboardManager.readOnly) {
            fragment.profileGroup = fragment.createProfileGroup(headerItem);
            if (fragment.profileGroup != null) {
                if (!fragment.hasItemOfType("synthetic-client-profile-page")) {
                    FlipboardManager.instance.postOnMainThread(new InsertFirstItemRunnable(fragment));
                } else {
                    FlipboardManager.instance.postOnMainThread(new RemoveFirstItemRunnable(fragment));
                }
            }
        }
    }

    /**
     * Posts the build to the main thread because the instance addPages checks that it runs there.
     */
    static void addPages(SectionFragment fragment, boolean fromStart) {
        fragment.appState.postOnMainThread(new ItemListUpdater(fragment, fromStart));
    }

    static boolean hasPageWithType(SectionFragment fragment, String type) {
        return fragment.hasItemOfType(type);
    }

    static boolean checkSidebarGroups(SectionFragment fragment, List feedGroups, String groupType) {
        return fragment.hasDuplicateSidebarGroup(feedGroups, groupType);
    }

    static void postRefreshPageViews(SectionFragment fragment) {
        FlipboardManager.instance.postOnMainThread(new RefreshPagesRunnable(fragment));
    }

    /**
     * Returns true in every case, so it can be used inside an expression.
     */
    static boolean markRestored(SectionFragment fragment) {
        fragment.wasRestored = true;
        return true;
    }

    static FlipboardActivity getActivityContext(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    /**
     * In developer mode maps each item to the page it was last seen on and shows a message for
     * each repeat, for example an item on pages 2 and 5 gives "Duplicate item on page: 2 and 5".
     * Ad groups are skipped but still counted in pageIndex, so the numbers match pager positions.
     * Outside developer mode nothing is checked and "No duplicates detected" is still shown.
     */
    static boolean checkDuplicateItems(SectionFragment fragment) {
        Map<FeedItem, Integer> seenPages = new HashMap<>();
        boolean duplicateFound;
        if (FlipboardManager.instance.developerMode) {
            int pageIndex = 0;
            duplicateFound = false;
            for (Group group : fragment.groups) {
                if (!(group instanceof Group.AdGroup)) {
                    for (FeedItem item : group.items) {
                        if (seenPages.containsKey(item)) {
                            Dialogs.showMessage((FlipboardActivity) fragment.getActivity(),
                                    "Duplicate item on page: " + seenPages.get(item) + " and " + pageIndex);
                            duplicateFound = true;
                        }
                        seenPages.put(item, pageIndex);
                    }
                }
                pageIndex++;
            }
        } else {
            duplicateFound = false;
        }
        if (!duplicateFound) {
            Dialogs.showMessage((FlipboardActivity) fragment.getActivity(), "No duplicates detected");
        }
        return duplicateFound;
    }

    /**
     * Returns false in every case, so it can be used inside an expression.
     */
    static boolean clearSkipNextAdd(SectionFragment fragment) {
        fragment.skipNextAdd = false;
        return false;
    }

    /**
     * arg1 is the flip state and arg2 the direction. A finished flip posts ScrollPageRunnable with
     * the index from before the flip, a flip about to complete posts a scrubber update, idle flips
     * post a reload, may schedule loading more and tell the current page it is visible, and a flip
     * past the end asks the section for more.
     */
    @Override
    public final void onEvent(Object object, Object arg1, Object arg2) {
        FlipState state = (FlipState) arg1;
        PageDirection direction = (PageDirection) arg2;
        if (state == FlipState.FLIP_FINISHED) {
            // Captured before the posted runnable runs, so it still holds the index from before
            // this flip.
            int previousIndex = currentViewIndex;
            int activeFlips = getSectionPageList().getActiveFlipCount();
            appState.postOnMainThread(new ScrollPageRunnable(this, activeFlips, previousIndex, direction));
            Analytics.instance.increment("layoutViewFlips");
        } else if (state == FlipState.FLIP_WILL_COMPLETE) {
            appState.postOnMainThread(new UpdateScrubberRunnable(this));
        } else if (state == FlipState.FLIPS_IDLE) {
            int currentIndex = pagerView.getCurrentIndex();
            FlipboardManager.instance.postOnMainThread(new ReloadRunnable(this));
            // Cover stories load more once the last page has been reached
            if (useCoverStories && currentIndex == groups.size() - 1) {
                // loadMoreDelay is in seconds and becomes milliseconds, for example 1.5 gives
                // 1500; a configured 0 falls back to 500 ms.
                int configuredDelay = (int) (appState.getConfig().loadMoreDelay * 1000.0F);
                int delay = configuredDelay == 0 ? 500 : configuredDelay;
                appState.postDelayed(delay, new LoadMoreTask(this));
            }
            // A page counts as visible only when no drawer is set or the drawer is closed.
            SectionLayout page = (SectionLayout) pagerView.getPageView(pagerView.getCurrentIndex());
            if (page != null) {
                if (drawerLayout == null) {
                    page.onPageVisible();
                } else if (FLDrawerLayout.isDrawerClosed(drawerLayout)) {
                    page.onPageVisible();
                }
            }
        } else if (state == FlipState.FLIP_NEXT_TO_LOAD_MORE) {
            // On phones the pager then flips forward on its own, toward the loading state shown by
            // updateScrubberOrLoading.
            section.loadMore(true);
            updateScrubberOrLoading();
            if (FlipboardApplication.instance.isPhone()) {
                pagerView.flip(PageDirection.NEXT);
            }
        }
    }

    /**
     * setRetainInstance(true) keeps this instance when the activity is recreated, so groups and
     * the item lists survive and onCreateView then takes its rebuild branch instead of building
     * from scratch.
     */
    public SectionFragment() {
        setRetainInstance(true);
        loadingFlag = new AtomicBoolean();
        audioService = appState.getAudioPlayer();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The pending state is used only when the platform gave no saved state, and it is cleared
        // so it is used once.
        if (savedInstanceState == null && pendingState != null) {
            savedInstanceState = pendingState;
            pendingState = null;
        }
        super.onCreate(savedInstanceState);
        // The section id comes from the "sid" argument; when no section matches, the else branch
        // finishes the activity.
        String sectionId = getArguments().getString("sid");
        if (sectionId != null) {
            section = appState.getUser().findSection(sectionId);
        }
        refreshCallback = new SectionRefreshCallback(this);
        if (section != null) {
            initialProminence = section.getProminenceOverride();
            // ArrayList with room for 50 groups; the item lists are linked lists because items are
            // removed from them as pages are built.
            groups = new ObservableList<>(new ArrayList<Group>(50));
            groupByItem = new HashMap<>();

            pendingItems = new ObservableList<>(new LinkedList<FeedItem>());
            visibleItems = new ObservableList<>(new LinkedList<FeedItem>());

            pageboxes = new ObservableList<>(new CopyOnWriteArrayList<FeedGroup>());
            // The duplicate check only reports in developer mode; every pageboxGrid group then has
            // its provider set to null.
            if (section.getSidebarGroups() != null) {
                pageboxes.addAll(section.getSidebarGroups());
                hasDuplicateSidebarGroup(pageboxes, "pageboxGrid");
                for (FeedGroup fg : pageboxes) {
                    SidebarGroup sg = fg.getSidebarGroup();
                    if (sg != null && sg.type.equals("pageboxGrid")) {
                        fg.setProvider(null);
                    }
                }
            }

            this.flipEnabled = section.isCoverStories() || section.tracksSeenItems();
            this.useCoverStories = section.isCoverStories();
            // firstItem becomes the first item that is not a refresh marker. Items without an id,
            // sectionCover items and muted items are left out of visibleItems, and when several
            // items are autoOpen the last one wins.
            for (FeedItem item : section.getAllItems()) {
                if (firstItem == null && !item.isRefreshItem()) {
                    firstItem = item;
                }
                // get rid of sectionCover pages
                if (item.id != null && !"sectionCover".equals(item.type)
                        && !appState.getUser().isItemMuted(item, null)) {
                    addVisibleItem(item);
                }

                if (item.autoOpen) {
                    pendingDetailItem = item;
                }
            }

            // Fetch again after ten minutes away or when the section has nothing yet
            if (savedInstanceState == null && NetworkManager.instance.isOnline() &&
                    (SystemClock.elapsedRealtime() - section.lastViewedTime > 10 * 60 * 1000L ||
                            !section.isLoaded())) {
                section.refresh(false, null, false, null);
                // When the section already has content the progress dialog is shown and the fetch
                // result is treated as an initial load, so a "no new items" toast can follow.
                if (section.isLoaded()) {
                    showFetchProgress();
                    skipNextAdd = true;
                }
            }

            // Pinned items are applied before lastItem is taken, so lastItem is the last item
            // after any reordering.
            applyPinnedItems(visibleItems);
            if (!visibleItems.isEmpty()) {
                lastItem = visibleItems.get(visibleItems.size() - 1);
            }

            // Restoring: the cover group goes back first when it is shown, then each valid saved
            // group is added, its items are taken out of visibleItems so they are not laid out
            // twice, and the pagebox it used is taken out of pageboxes.
            if (savedInstanceState != null) {
                setCurrentViewIndex(savedInstanceState.getInt("current_view_index"));
                ArrayList<Group> grouped = savedInstanceState.getParcelableArrayList("grouped_items");
                if (!grouped.isEmpty()) {
                    debugLogBuffer.append(" Groups restored from saved instance: ").append(grouped.size()).append("\n");
                }

                if (section.isCoverStories() && FlipboardManager.instance.shouldShowCover()) {
                    coverGroup = createCoverGroup();
                    addGroup(coverGroup);
                }

                for (Group group : grouped) {
                    if (!group.isValid()) {
                        Log.main.info("Restored group is not valid, skipping");
                        continue;
                    }

                    addGroup(group);
                    removeGroupItems(group);
                    if (group.feedGroup == null) {
                        continue;
                    }

                    // Stops after the first matching pagebox, so one restored group removes at
                    // most one pagebox.
                    for (FeedGroup feedGroup : pageboxes) {
                        if (feedGroup.isSameGroup(group.feedGroup)) {
                            pageboxes.remove(feedGroup);
                            break;
                        }
                    }
                }
            }

            sectionListener = new SectionUpdateListener(this);
            this.section.addObserver(sectionListener);

            sectionEvent = new TrackingEvent("section");
            sectionEvent.set("action", "viewed");
            sectionEvent.set("sectionType", "feed");
            boolean forceOldCoverStory = section.isCoverStories()
                    && FlipboardManager.instance.prefs.getBoolean("use_legacy_cover_stories", false);
            if (forceOldCoverStory) {
                sectionEvent.set("forceOldCoverStories", Boolean.valueOf(true));
            }
            sectionEvent.setServiceName(section.getService());

            // The arguments give the top-level flag and an optional discovery bundle; a sponsored
            // campaign is copied into the event and removed from the bundle before the remaining
            // extras are copied.
            Bundle usageBundle = getArguments();
            isTopLevel = usageBundle.getBoolean("extra_is_top_level", false);
            usageBundle = usageBundle.getBundle("extra_content_discovery_from_source");
            if (usageBundle != null) {
                if (usageBundle.containsKey("sponsoredCampaign") && usageBundle.getString("sponsoredCampaign") != null) {
                    sectionEvent.set("sponsoredCampaign", usageBundle.getString("sponsoredCampaign"));
                    usageBundle.remove("sponsoredCampaign");
                }
                sectionEvent.setExtras(usageBundle);
            }

            TopicPicker.getInstance().reset();
        } else {
            getActivity().finish();
        }

        // Read again from the arguments after the section branch, so it is set even when the
        // activity is being finished.
        Bundle extras = getArguments();
        if (extras != null) {
            launchedFromSamsung = extras.getBoolean("extra_launched_from_samsung", false) ||
                    extras.getBoolean("launched_by_sstream", false);
        }

        // Locks the orientation only when none is forced and the device is on Wi-Fi.
        if (!AndroidUtil.isOrientationForced() && NetworkManager.instance.isOnWifi()) {
            ((FlipboardActivity) getActivity()).lockOrientation();
        }
    }

    /**
     * Sends at most one event per fragment and only for profile sections. The type says whether
     * the profile is the user's own and whether any sidebar group with "magazine" or "contributor"
     * in its type has items; the source is matched first by exact UsageSource name, then through
     * three aliases, and left out when nothing matches.
     */
    final void logProfileEvent() {
        if (!section.isProfile() || profileEvent != null) {
            return;
        }
        profileEvent = new UsageEvent(UsageAction.show_user_profile, EventType.section);
        profileEvent.setValue(UsageKey.section_id, section.getRemoteId());
        boolean hasMagazines = false;
        Iterator<FeedGroup> iterator = section.getSidebarGroups().iterator();
        while (iterator.hasNext()) {
            FeedGroup feedGroup = iterator.next();
            if ((feedGroup.type.contains("magazine") || feedGroup.type.contains("contributor")) && feedGroup.items.size() > 0) {
                hasMagazines = true;
                break;
            }
        }
        String type;
        if (hasMagazines) {
            type = section.isOwnProfile() ? "self_with_magazines" : "other_with_magazines";
        } else {
            type = section.isOwnProfile() ? "self_without_magazines" : "other_without_magazines";
        }
        profileEvent.setValue(UsageKey.type, type);

        String fromSource = getArguments().getBundle("extra_content_discovery_from_source").getString("source");
        UsageSource usageSource = null;
        for (UsageSource src : UsageSource.values()) {
            if (src.toString().equals(fromSource)) {
                usageSource = src;
                break;
            }
        }
        if (usageSource == null) {
            if ("masthead".equals(fromSource)) {
                usageSource = UsageSource.fast_section_switcher;
            } else if ("contentGuide".equals(fromSource)) {
                usageSource = UsageSource.content_guide;
            } else if ("sectionItem".equals(fromSource)) {
                usageSource = UsageSource.content_guide_brick;
            }
        }
        if (usageSource != null) {
            profileEvent.setValue(UsageKey.nav_from, usageSource);
        }
        profileEvent.sendAsync();
    }

    /**
     * When the group has page info and its parent item was still in visibleItems, removing that
     * parent is enough; otherwise each item is removed, with a list item removing its child items
     * instead of itself.
     */
    private void removeGroupItems(Group group) {
        if (group.pageInfo == null || !visibleItems.remove(group.pageInfo.item)) {
            for (FeedItem item : group.items) {
                if ("list".equals(item.type)) {
                    visibleItems.removeAll(item.items);
                } else {
                    visibleItems.remove(item);
                }
            }
        }
    }

    /**
     * Scans every item of every group and stops at the first item whose type matches exactly.
     */
    private boolean hasItemOfType(String type) {
        int ngroups = groups.size();
        boolean groupExist = false;
        for (int i = 0; i < ngroups && !groupExist; i++) {
            Group g = groups.get(i);
            int nItems = g.items.size();
            for (int j = 0; j < nItems && !groupExist; j++) {
                FeedItem item = g.items.get(j);
                if (item.type.equals(type)) {
                    groupExist = true;
                }
            }
        }
        return groupExist;
    }

    /**
     * The type is lowercased only for the membership check; the later checks compare exactly. A
     * status with no plain text and no inline items, or an image item with no image, is dropped
     * and recorded as unwanted; unknown types are dropped without a record.
     */
    private void addVisibleItem(FeedItem item) {
        if (item.type != null && pageTypes.contains(item.type.toLowerCase())) {
            if (item.type.equals("status") && item.getPlainText() == null
                    && (item.inlineItems == null || item.inlineItems.isEmpty())) {
                Log.main.info("Got empty status update");
                TrackingEvent.trackUnwanted("unwanted.empty_status");
            } else if (item.type.equals("image") && item.getImage() == null) {
                Log.main.info("Got empty image");
                TrackingEvent.trackUnwanted("unwanted.empty_image");
            } else {
                visibleItems.add(item);
            }
        }
    }

    /**
     * Sends a tracking event first, then loads the invite; InviteCallback receives the result with
     * this activity and invite.
     */
    final void handleContributorInvite(ContributorInvite invite) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();

        TrackingEvent te = new TrackingEvent("event");
        te.set("id", "didReceiveContributorInvite");
        te.set("sectionIdentifier", section.getRemoteId());
        te.send();

        appState.loadContributorInvite(invite.remoteId, invite.inviteToken, new InviteCallback(this, activity, invite));
    }

    /**
     * Must run on the main thread. From the top, it collects the items newer than firstItem,
     * skipping refresh markers (the last one seen is kept as refer): for [R, A, B, F, C] with
     * firstItem F it collects [A, B] with refer R. When appending, it adds the items that come
     * after lastItem. addPages then builds pages from what was collected.
     */
    final void processNewItems(List<FeedItem> newItems, boolean fromTop) {
        FeedItem refer = null;
        appState.checkMainThread("processNewItems");
        dismissFetchProgress();
        // Reads and clears the flag at once, so only this call counts as the initial load.
        boolean initialLoad = skipNextAdd;
        skipNextAdd = false;

        if (fromTop) {
            List<FeedItem> unseenItems = new ArrayList<FeedItem>();
            for (FeedItem newItem : newItems) {
                if (newItem.isRefreshItem()) {
                    refer = newItem;
                    continue;
                }
                if (newItem.equals(firstItem)) {
                    break;
                }
                unseenItems.add(newItem);
            }

            if (!unseenItems.isEmpty()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (!groups.isEmpty() && pagerView != null) {
                    List<FeedItem> topPageItems = groups.get(0).items;
                    boolean isProfilePage = topPageItems != null && !topPageItems.isEmpty()
                            ? topPageItems.get(0).type.equals("synthetic-client-profile-page") : false;
                    // Rebuilds from the top when the reader is on the first page of a section with
                    // a top item, when the first group is empty, or when the first page is a
                    // profile page; otherwise the new items are queued in front as a gap.
                    if ((currentViewIndex == 0 && section.hasTopItem()) || groups.get(0).isEmpty() || isProfilePage) {
                        if (refer != topItem) {
                            replaceFirstPage();
                        }

                        // Keeps only the first group and removes pages from index 1 until one page
                        // is left, so groups and pages stay the same size.
                        groups.subList(1, groups.size()).clear();
                        while (pagerView.getPageCount() > 1) {
                            pagerView.removePage(1);
                        }
                        visibleItems.clear();
                        for (FeedItem unseenItem : unseenItems) {
                            if (!unseenItem.isRefreshItem()) {
                                addVisibleItem(unseenItem);
                            }
                        }

                        if (activity.isActive() && touchEnabled) {
                            Dialogs.showMessage(activity, activity.getString(R.string.pull_to_refresh_toast));
                        }
                        if (!visibleItems.isEmpty()) {
                            lastItem = visibleItems.get(visibleItems.size() - 1);
                        }
                    } else {
                        // The reader is deeper in: the top-item page is removed, the unseen items
                        // wait in pendingItems, and a gap starting at 0 marks where the old pages
                        // begin for tryNukeOldPages.
                        if (section.hasTopItem()) {
                            groups.remove(0);
                            pagerView.removePage(0);
                        }
                        pendingItems.addAll(unseenItems);
                        visibleItems.clear();

                        // addedNewItems is set only when this result is not the initial load.
                        if (!initialLoad) {
                            addedNewItems = true;
                        }
                        gapResumeItem = unseenItems.get(unseenItems.size() - 1);
                        gapIndex = 0;
                        hasGap = true;
                        section.setHasPendingUpdates(true);
                    }
                    firstItem = unseenItems.get(0);
                } else {
                    visibleItems.clear();
                    firstItem = unseenItems.get(0);
                    for (FeedItem item : unseenItems) {
                        addVisibleItem(item);
                    }
                    if (!visibleItems.isEmpty()) {
                        lastItem = visibleItems.get(visibleItems.size() - 1);
                    }
                }
                // Ad pages are cleared before the build, since the page indexes they were placed
                // at no longer hold.
                clearAdPages();
                addPages(initialLoad);
            } else if (initialLoad) {
                if (refer != null && !refer.equals(topItem)) {
                    // A newer refresh marker replaces the first page
                    replaceFirstPage();
                } else {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        Dialogs.showToast(activity, activity.getString(R.string.no_new_items));
                    }
                }
            }
        } else {
            // startIndex stays -1 when lastItem is null or not in the list, so every item is then
            // considered: with lastItem at index 3 of 10 items, items 4 to 9 are considered.
            int startIndex = -1;
            if (lastItem != null) {
                FeedItem last = lastItem;
                int i = 0;
                for (FeedItem item : newItems) {
                    if (item.equals(last)) {
                        startIndex = i;
                        break;
                    }
                    i++;
                }
            }

            if (startIndex + 1 < newItems.size()) {
                boolean added = false;
                for (FeedItem item : newItems.subList(startIndex + 1, newItems.size())) {
                    // Items without an id, items still pending in the section and, when skipHidden
                    // is set, seen items are skipped; refresh markers and muted items are skipped
                    // as well but can still set pendingDetailItem.
                    if (item.id != null && !section.isPendingItem(item) && (!skipHidden || !item.seen)) {
                        if (!item.isRefreshItem() && !appState.getUser().isItemMuted(item, null)) {
                            addVisibleItem(item);
                            added = true;
                        }
                        if (item.autoOpen) {
                            pendingDetailItem = item;
                        }
                    }
                }
                // Builds more pages only when something was added and fewer than five pages lie
                // ahead of the current one.
                if (added && needMorePages()) {
                    addPages(false);
                }
            } else if (initialLoad && FlipboardManager.instance.developerMode) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                Dialogs.showToast(activity, activity.getString(R.string.no_new_items) + " oops");
            }

            if (!visibleItems.isEmpty()) {
                lastItem = visibleItems.get(visibleItems.size() - 1);
            }
        }
        // Runs for both directions, after the lists have been changed.
        applyPinnedItems(visibleItems);
    }

    /**
     * Does nothing before the pager has pages; a section that asks to refetch on top fetches again
     * instead of flipping to the first page.
     */
    public final void onBackToTopClicked(View v) {
        if (pagerView != null && pagerView.getPageHolders() != null) {
            if (section.refetchOnTop) {
                refetchSection();
            } else {
                getSectionPageList().flipToFirst();
            }
        }
    }

    /**
     * Returns null without an activity, or on a tablet with tablet profiles turned off. A phone
     * gets a one-item group with the backup template; a tablet gets the profile page, a summary
     * item and the header item (or the first visible item) laid out with the profile template at
     * the content size.
     */
    private Group createProfileGroup(FeedItem headerItem) {
        Group group = null;
        if (getActivity() != null) {
            boolean profilePreference = getActivity().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
                    .getBoolean("enable_tablet_profiles", true);
            if (FlipboardApplication.instance.isPhone() || profilePreference) {
                FeedItem flipboardProfile = new FeedItem();
                flipboardProfile.type = "synthetic-client-profile-page";
                // The id ends with the current time in milliseconds, so each call makes a new id.
                flipboardProfile.id = "synthetic-client-profile-page" + "_" + System.currentTimeMillis();
                if (FlipboardApplication.instance.isPhone()) {
                    group = new Group(section, getBackupTemplate(), flipboardProfile, false);
                } else {
                    List<FeedItem> items = new ArrayList<FeedItem>(3);
                    items.add(flipboardProfile);
                    FeedItem summaryItem = new FeedItem();
                    summaryItem.type = "synthetic-client-profile-summary-item";
                    summaryItem.id = "synthetic-client-profile-summary-item" + "_" + System.currentTimeMillis();
                    items.add(summaryItem);
                    if (headerItem != null && headerItem.type != null) {
                        items.add(headerItem);
                    } else if (!visibleItems.isEmpty()) {
                        items.add(visibleItems.get(0));
                    }
                    boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT;
                    group = new Group(section, AndroidUtil.getProfileTemplate(), items, null, isPortrait,
                            getContentWidth(), getContentHeight());
                }
            }
        }
        return group;
    }

    /**
     * Opens the auto-open item at most once: DetailActivity when the item has video and a detail
     * type other than NONE, otherwise the variant that stays on rotation.
     */
    final void openTopItemDetail() {
        if (pendingDetailItem != null) {
            DetailType detailType = ContentUtil.getDetailType(getActivity(), pendingDetailItem);
            boolean dialog = pendingDetailItem.video != null && detailType != DetailType.NONE;
            Intent detail = new Intent(getActivity(), dialog ? DetailActivity.class : DetailActivityStayOnRotation.class);

            if (adManager != null) {
                detail.putExtra("pages_since_last_ad", adManager.getPagesSinceLastAd());
            }

            detail.putExtra("extra_item_ids", new String[]{pendingDetailItem.id});
            startDetailActivity(detail, pendingDetailItem, null);
            pendingDetailItem = null;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        FLActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.updateMenu();
        }
    }

    /**
     * Saves the index and the groups without ad pages; ad groups are rebuilt by the ad manager
     * rather than restored.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ArrayList<Group> trimmedGroups = new ArrayList<Group>(groups);

        // Ad pages are not saved, so the index moves back past each one
        int didx = currentViewIndex;
        int removed = 0;
        for (Iterator<Group> iterator = trimmedGroups.iterator(); iterator.hasNext(); ) {
            Group g = iterator.next();
            if (g instanceof Group.AdGroup) {
                iterator.remove();
                // With groups [A, Ad, B, C] and index 3 the ad group lowers it to 2, which is C in
                // [A, B, C]; an ad group after the current page leaves the index unchanged, and
                // the index never goes below 0.
                if (removed <= didx && didx > 0) {
                    didx--;
                }
            } else {
                removed++;
            }
        }
        savedInstanceState.putInt("current_view_index", didx);
        savedInstanceState.putParcelableArrayList("grouped_items", trimmedGroups);
    }

    public final boolean hasGapFlag() {
        return hasGap;
    }

    /**
     * Returns no view when the section was not found. With no groups yet it builds the first page
     * (cover, top item, profile, album pages or a normal page) or shows a loading page and
     * fetches. With retained groups it builds only the page at the saved index now and rebuilds
     * the others in the background.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SectionPageList result;
        if (section == null) {
            result = null;
        } else {
            FlipboardManager.instance.sectionTracker.currentSectionId = section.getSectionId();

            Context context = inflater.getContext();
            pagerView = new TabletSectionView(context);
            pagerView.addFlipListener(this);

            // Only tablets get a scrubber.
            if (isTablet) {
                scrubber = (SectionScrubber) View.inflate(context, R.layout.scrubber, null);
                String sid = section.getService();
                // One particular service id gets the alternate scrubber style.
                if (sid != null && sid.equals("nytimes")) {
                    scrubber.setAlternateStyle();
                }
                appState.getUser();
                scrubber.setTheme(User.getScrubberTheme());
                scrubber.setScrubListener(this);
                scrubber.updateHeaderVisibility();
                container.addView(scrubber);
            }

            if (groups.isEmpty()) {
                Group headGroup;
                List<Group> builtGroups;
                boolean animateFirst;

                // Cover stories with the cover enabled start on the cover page, which animates in.
                if (section.isCoverStories() && FlipboardManager.instance.shouldShowCover()) {
                    coverGroup = createCoverGroup();
                    headGroup = coverGroup;
                    builtGroups = null;
                    animateFirst = true;
                } else if (section.hasTopItem()) {
                    topItem = section.getTopItem();
                    headGroup = new Group(section, getBackupTemplate(), topItem, true);
                    visibleItems.remove(topItem);
                    builtGroups = null;
                    animateFirst = false;
                } else if (section.isProfile()) {
                    headGroup = createProfileGroup(null);
                    if (headGroup != null) {
                        if (!FlipboardApplication.instance.isPhone()) {
                            removeGroupItems(headGroup);
                        }
                        profileGroup = headGroup;
                    }
                    builtGroups = null;
                    animateFirst = false;
                } else if (!visibleItems.isEmpty()) {
                    FeedItem item = visibleItems.get(0);
                    // A first item with child groups is split into one page per group by
                    // buildGroups; otherwise one page is built from the visible items.
                    if (item != null && item.hasChildGroups()) {
                        builtGroups = buildGroups(item, Collections.<Group>emptyList(), pageboxes);
                        animateFirst = false;
                        headGroup = null;
                    } else {
                        headGroup = buildGroup(visibleItems, Collections.<Group>emptyList(), pageboxes,
                                getContentWidth(), getContentHeight(), true);
                        builtGroups = null;
                        animateFirst = false;
                    }
                } else {
                    builtGroups = null;
                    headGroup = null;
                    animateFirst = false;
                }

                // The head group becomes both the first group and the first pager page before the
                // rest are built by addPages.
                if (headGroup != null && !headGroup.isEmpty()) {
                    addGroup(headGroup);
                    SectionLayout page = createGroupView(headGroup);
                    page.configureSectionMenu(section);
                    PageHolder pageHolder = pagerView.addPage(page);
                    if (section.isProfile() && FlipboardApplication.instance.isPhone()) {
                        page.setProfileMode();
                    }
                    if (animateFirst) {
                        pageHolder.animateIn();
                    }
                    addPages(false);
                } else if (builtGroups != null) {
                    // The parent whose children made the pages is taken out of visibleItems after
                    // its pages are added.
                    FeedItem first = visibleItems.get(0);
                    if (!builtGroups.isEmpty()) {
                        for (Group pageGroup : builtGroups) {
                            addGroup(pageGroup);
                            SectionLayout groupView = createGroupView(pageGroup);
                            pagerView.addPage(groupView);
                        }
                    }
                    visibleItems.remove(first);
                    addPages(false);
                } else {
                    showLoadingPage();
                    updateScrubberOrLoading();
                    section.refresh(false, refreshCallback, false, null);
                }
                logProfileEvent();
                setScrubberCount(1);
            } else {
                // Clamps the saved index in case fewer groups remain than the index points at.
                setCurrentViewIndex(Math.min(currentViewIndex, groups.size() - 1));
                Group group = groups.get(currentViewIndex);
                int localCurrent = currentViewIndex;
                Point dims = AdManager.getAdSize();

                // An ad group with an image asset becomes a cover view; an ad without one is
                // skipped and the next group's page is built instead, so localCurrent moves one
                // ahead.
                if (group instanceof Group.AdGroup) {
                    AdPage page = ((Group.AdGroup) group).adPage;
                    SectionLayout view = new SectionCoverView(context, group, page.ad, isTopLevel);
                    if (page.imageAsset != null) {
                        AdImageItemTablet coverItem = (AdImageItemTablet) View.inflate(context, R.layout.ad_image_item_tablet, null);
                        coverItem.mapTapRegions(page, dims.x, dims.y);
                        view.addItemView(coverItem);
                        view.hasCoverItem = true;
                        view.bindSection(section);
                        view.applyItems();
                        pagerView.addPage(view);
                    } else {
                        localCurrent++;
                        SectionLayout nextPage = createPageView(context, groups.get(localCurrent));
                        nextPage.setScrubber(scrubber);
                        nextPage.setLoading(launchedFromSamsung);
                        nextPage.bindSection(section);
                        nextPage.applyItems();
                        pagerView.addPage(nextPage);
                    }
                } else {
                    SectionLayout page = createPageView(context, group);
                    if (group.showsSectionHeader) {
                        if (section.hasSubsections()) {
                            page.showSubsectionHeader();
                        }
                        page.addSectionHeader(section);
                    }
                    page.setScrubber(scrubber);
                    page.setLoading(launchedFromSamsung);
                    page.bindSection(section);
                    page.applyItems();
                    PageHolder pageHolder = pagerView.addPage(page);
                    if (group.isEmpty()) {
                        pageHolder.isEmptyPage = true;
                    }
                }

                int savedIndex = currentViewIndex;
                setScrubberCount(groups.size());
                setScrubberIndex(currentViewIndex);

                // BuildItemsRunnable gets a copy of the groups, so changes to groups on the main
                // thread do not affect its iteration.
                ArrayList<Group> transientList = new ArrayList<Group>(groups);
                FlipboardManager.instance.runInBackground(new BuildItemsRunnable(this, transientList, localCurrent, dims, savedIndex));
            }

            // The launch start time is removed after first use, so a recreated view does not
            // measure the opening time again.
            long t = getArguments().getLong("extra_intent_start_time");
            if (t > 0L) {
                getArguments().remove("extra_intent_start_time");
                pagerView.getViewTreeObserver().addOnPreDrawListener(new SectionOpenDrawListener(this, t));
            }
            result = pagerView;
        }
        return result;
    }

    /**
     * Builds a page for a group and, when the group shows the section header, adds it, with the
     * subsection header first when the section has subsections.
     */
    private SectionLayout createGroupView(Group pageGroup) {
        SectionLayout groupView = createPageView(getActivity(), pageGroup);

        if (pageGroup.showsSectionHeader) {
            if (section.hasSubsections()) {
                groupView.showSubsectionHeader();
            }
            groupView.addSectionHeader(section);
        }

        groupView.setScrubber(scrubber);
        groupView.setLoading(launchedFromSamsung);
        groupView.bindSection(section);
        groupView.applyItems();
        return groupView;
    }

    /**
     * On tablets the scrubber is hidden on cover (ad) pages, removed from layout on pages with a
     * banner, and shown otherwise; then the auto-open item, if any, is opened.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isTablet) {
            scrubber.bringToFront();

            if (pagerView.getPageView(pagerView.getCurrentIndex()) instanceof SectionCoverView) {
                scrubber.setVisibility(View.INVISIBLE);
            } else if (pagerView.getPageView(pagerView.getCurrentIndex()) instanceof SectionLayout) {
                if (((SectionLayout) pagerView.getPageView(pagerView.getCurrentIndex())).bannerView != null) {
                    scrubber.setVisibility(View.GONE);
                } else {
                    scrubber.setVisibility(View.VISIBLE);
                }
            } else {
                scrubber.setVisibility(View.VISIBLE);
            }
        }
        openTopItemDetail();
    }

    public final void setPendingState(Bundle pendingState) {
        this.pendingState = pendingState;
    }

    /**
     * Adds the pager's flip count and depth to the totals before dropping the pager, and records
     * the time of leaving so onCreate's ten-minute check can use it.
     */
    @Override
    public final void onDestroyView() {
        if (pagerView != null) {
            pagerView.removeFlipListener(this);
            flipCountTotal += pagerView.flipCount;
            flipCount += pagerView.flipCount;
            maxSectionDepth = Math.max(pagerView.maxDepth, maxSectionDepth);
            pagerView = null;
        }

        if (adManager != null && adListener != null) {
            adManager.removeObserver(adListener);
            adListener = null;
        }
        // A fragment whose section wasn't found has none to update.
        if (section != null) {
            section.setHasPendingUpdates(false);
            section.lastViewedTime = SystemClock.elapsedRealtime();
        }
        super.onDestroyView();
    }

    /**
     * Unregisters the section, pager, audio and ad listeners, stops the ad manager, and finishes
     * the section event with the collected counts.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (section != null && sectionListener != null) {
            section.removeObserver(sectionListener);
        }

        if (pagerView != null) {
            pagerView.removeFlipListener(this);
        }

        if (audioService != null && audioListener != null) {
            audioService.removeObserver(audioListener);
        }

        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.stop();
        }

        if (scrubber != null) {
            scrubber.setScrubListener(null);
        }

        if (sectionEvent != null) {
            sectionEvent.set("sectionIdentifier", section.getSectionId());
            sectionEvent.set("partnerID", section.getPartnerId());

            // Cart counts are reported when positive or when the section has a buy URL at all.
            if (viewCartCount > 0 || section.getPurchaseInfo().buyUrl != null) {
                sectionEvent.set("viewCart", Integer.valueOf(viewCartCount));
            }
            int addedToCart = FlipboardManager.instance.getAddToCartCount();
            if (addedToCart > 0 || section.getPurchaseInfo().buyUrl != null) {
                sectionEvent.set("addToCart", Integer.valueOf(addedToCart));
            }

            // The duration is in milliseconds while layoutViewDuration is in seconds: 90000 ms of
            // page time gives 90.0.
            sectionEvent.duration = layoutViewTime + activeTime;
            sectionEvent.set("layoutViewDuration", Double.valueOf(layoutViewTime / 1000.0));
            sectionEvent.set("totalFlipCount", Integer.valueOf(flipCountTotal));
            sectionEvent.set("flipCount", Integer.valueOf(flipCount + 1));
            sectionEvent.set("maxSectionDepth", Integer.valueOf(maxSectionDepth));
            addProminenceOverride(sectionEvent);

            if (section.getStrategy() != null) {
                sectionEvent.set("strategy", section.getStrategy());
            }
            sectionEvent.finish();
        }
    }

    private void addProminenceOverride(TrackingEvent event) {
        event.set("prominenceOverride", section.getProminenceOverride());
    }

    @Override
    public final void onPause() {
        // Adds the time since the last resume, then closes any open franchise event with "pause".
        layoutViewTime += SystemClock.elapsedRealtime() - resumeTime;
        endFranchiseEvent("pause");
        super.onPause();
    }

    /**
     * Finishes the activity when the user no longer has this section. Otherwise it attaches ads,
     * logs impressions and starts a franchise event for the current page when none is open, and
     * tells the current page it is visible and resumed unless a drawer is open.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (section != null && !appState.getUser().containsSection(section) && activity != null) {
            activity.finish();
            return;
        }

        resumeTime = SystemClock.elapsedRealtime();

        MeteringPage.update(this);
        if (pagerView != null) {
            int current = pagerView.getCurrentIndex();
            attachAdManager(current);
            logPageImpressions(current);
            if (current >= 0 && current < groups.size() && franchiseGroup == null) {
                startFranchiseEvent(groups.get(current));
            }
            SectionLayout page = (SectionLayout) pagerView.getPageView(pagerView.getCurrentIndex());
            if (page != null) {
                if (drawerLayout == null) {
                    page.onPageVisible();
                    page.onPageResumed();
                } else if (FLDrawerLayout.isDrawerClosed(drawerLayout)) {
                    page.onPageVisible();
                    page.onPageResumed();
                }
            }
        }
    }

    /**
     * Ignores taps while an activity or browser is launching and shows a message when offline.
     * Section items open the linked section, status items open the status or its social card, and
     * other items open a detail activity; on phones without the detail-to-detail preference a
     * video plays directly.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void onClick(View v) {
        if (FlipboardManager.instance.isLaunchingActivity() || v == null) {
            return;
        }
        if (!NetworkManager.instance.isOnline()) {
            Dialogs.showMessage((FlipboardActivity) getActivity(),
                    FlipboardApplication.instance.getString(R.string.no_network_available_message));
            return;
        }
        if (FlipboardManager.instance.isLaunchingActivity() || FlipboardManager.instance.isLaunchingBrowser()) {
            return;
        }

        FeedItem tappedItem = (FeedItem) v.getTag();
        if (tappedItem == null) {
            return;
        }

        Analytics.instance.increment("nanoTappedItem");

        Intent detail;
        if (tappedItem.type.equals("section") && tappedItem.section != null && tappedItem.section.remoteId != null) {
            Section2 linkedSection = new Section2(tappedItem.section.remoteId, tappedItem.section.title,
                    tappedItem.section.service, tappedItem.section.getImageUrl(), tappedItem.section.isPrivate);
            // An unknown linked section is added as pending so that the launched activity can find
            // it.
            if (appState.getUser().findSection(linkedSection.getRemoteId()) == null) {
                appState.getUser().addPendingSection(linkedSection);
            }
            Bundle extras = new Bundle();
            extras.putString("source", "sectionItem");
            extras.putString("originSectionIdentifier", section.getRemoteId());
            startActivity(linkedSection.getLaunchIntent(getActivity(), extras));
            return;
        } else if (tappedItem.type.equals("status")) {
            if (FlipboardApplication.instance.isTablet()) {
                LinkifyUtil.showSocialCard(v, section, (FeedItem) v.getTag(), tappedItem);
            } else {
                LinkifyUtil.openStatus(tappedItem, section, (FlipboardActivity) getActivity());
            }
            return;
        }

        if (FlipboardManager.instance.prefs.getBoolean("detail_to_detail_on_phone", false)
                || FlipboardApplication.instance.isTablet()) {
            detail = new Intent(getActivity(), DetailActivity.class);

            ArrayList<String> ids = new ArrayList<String>();

            // groupIndex counts every group so that it matches the pager page index for the album
            // lookup.
            int groupIndex = 0;
            for (Group group : groups) {
                for (FeedItem item : group.items) {
                    // Synthetic, section and status items are left out of the detail list.
                    if (item.type == null || item.isSynthetic() || item.type.equalsIgnoreCase("section")
                            || item.type.equalsIgnoreCase("status")) {
                        continue;
                    }
                    // An album adds only as many child ids as its album view shows, and only when
                    // that page's first view is an AlbumItem.
                    if (item.isAlbum()) {
                        SectionPageList pageList = getSectionPageList();
                        if (pageList != null) {
                            SectionLayout sectionLayout = (SectionLayout) pageList.getPageView(groupIndex);
                            if (sectionLayout != null) {
                                View view = sectionLayout.pageViews.get(0);
                                if (view instanceof AlbumItem) {
                                    int albumLimit = ((AlbumItem) view).getAlbumView().getVisibleCount();
                                    for (int i = 0, n = Math.min(albumLimit, item.albumItems.size()); i < n; i++) {
                                        ids.add(item.albumItems.get(i).id);
                                    }
                                }
                            }
                        }
                    } else if (item.id != null) {
                        ids.add(item.id);
                    } else if (item.items != null) {
                        for (FeedItem feedItem : item.items) {
                            ids.add(feedItem.id);
                        }
                    }
                }
                groupIndex++;
            }
            String[] idsArray = new String[ids.size()];
            ids.toArray(idsArray);
            detail.putExtra("extra_item_ids", idsArray);
            detail.putExtra("sid", section.getSectionId());
        } else {
            if (tappedItem.type.equals("video")) {
                VideoUtil.play(getActivity(), tappedItem, section.getSectionId());
                detail = null;
            } else {
                DetailType detailType = ContentUtil.getDetailType(getActivity(), tappedItem);
                boolean dialog = tappedItem.video != null && detailType != DetailType.NONE;
                detail = new Intent(getActivity(), dialog ? DetailActivity.class : DetailActivityStayOnRotation.class);
                detail.putExtra("sid", section.getSectionId());
            }
        }

        if (detail == null) {
            return;
        }

        if (adManager != null) {
            detail.putExtra("pages_since_last_ad", adManager.getPagesSinceLastAd());
        }
        startDetailActivity(detail, tappedItem, v);
    }

    /**
     * Tracks the item and opens details for a result. On tablets from API 16 with a source view
     * the activity scales up from the view's bounds; otherwise image items slide in with the
     * detail enter animation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDetailActivity(Intent detail, FeedItem item, View v) {
        ItemTracker.track(item);

        detail.putExtra("sid", section.getSectionId());
        detail.putExtra("extra_current_item", item.id);
        if (FlipboardApplication.instance.isTablet() && Build.VERSION.SDK_INT >= 16 && v != null) {
            v.getLocationInWindow(new int[2]);
            ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
            Bundle options = opts.toBundle();
            getActivity().startActivityForResult(detail, REQUEST_CODE_VIEW_DETAILS, options);
        } else {
            getActivity().startActivityForResult(detail, REQUEST_CODE_VIEW_DETAILS);
            if (item.type.equals("image")) {
                getActivity().overridePendingTransition(R.anim.detail_enter, 0);
            }
        }
    }

    /**
     * Main thread only. Changing the page may drop old pages behind a gap first, then ends, keeps
     * or starts a franchise event: a page of the same franchise only moves franchiseGroup, a page
     * of another franchise ends the open event and starts a new one, and a page without page info
     * ends it.
     */
    final void setCurrentViewIndex(int index) {
        FlipboardManager.instance.checkMainThread("SectionFragment:setCurrentViewIndex");
        currentViewIndex = index;
        tryNukeOldPages();
        if (index < groups.size()) {
            Group group = groups.get(index);
            if (group.pageInfo != null) {
                if (franchiseGroup != null) {
                    if (!group.isSameFranchise(franchiseGroup)) {
                        endFranchiseEvent("change_page");
                        startFranchiseEvent(group);
                    } else {
                        franchiseGroup = group;
                    }
                } else {
                    startFranchiseEvent(group);
                }
            } else {
                endFranchiseEvent("change_page");
            }
        }
    }

    /**
     * Only groups with page info start an event; the page count is set when positive and the
     * item's tracking parameters are copied in.
     */
    private void startFranchiseEvent(Group group) {
        if (group.pageInfo != null) {
            franchiseEvent = new TrackingEvent("franchise");
            franchiseGroup = group;
            franchiseEvent.set("action", "displayed");
            franchiseEvent.set("sectionIdentifier", section.getSectionId());
            if (group.pageInfo.pageCount > 0) {
                franchiseEvent.set("numPages", Integer.valueOf(group.pageInfo.pageCount));
            }
            FeedItem item = group.pageInfo.item;
            if (item.trackingParams != null) {
                for (String key : item.trackingParams.keySet()) {
                    franchiseEvent.set(key, item.trackingParams.get(key));
                }
            }
        }
    }

    public final void onSectionClosed() {
        endFranchiseEvent("close");
    }

    /**
     * Does nothing without an open event. The page index is reported only when above 0, the
     * duration is the time since the event's start, and both fields are cleared after sending.
     */
    private void endFranchiseEvent(String exitMethod) {
        if (franchiseEvent != null) {
            franchiseEvent.set("exitMethod", exitMethod);
            franchiseEvent.set("exitSectionIdentifier", null);
            if (franchiseGroup.pageInfo.pageIndex > 0) {
                franchiseEvent.set("pageInFranchise", Integer.valueOf(franchiseGroup.pageInfo.pageIndex));
            }

            franchiseEvent.duration = System.currentTimeMillis() - franchiseEvent.startTime;

            addProminenceOverride(franchiseEvent);
            franchiseEvent.send();
            franchiseEvent = null;
            franchiseGroup = null;
        }
    }

    /**
     * Main thread only. With a gap whose old pages begin after the current page and no flip
     * running, pages and groups are removed from the end until gapIndex remain: with 8 groups,
     * gapIndex 3 and the reader on page 1, five pages go.
     */
    final void tryNukeOldPages() {
        FlipboardManager.instance.checkMainThread("SectionFragment:tryNukeOldPages");
        // Drops the old pages after the gap while the user has not flipped past it
        if (hasGap && gapIndex > currentViewIndex && pagerView.getActiveFlipCount() == 0) {
            hideLoadingPage();
            while (groups.size() > gapIndex) {
                pagerView.removePage(pagerView.getPageCount() - 1);
                for (FeedItem item : groups.remove(groups.size() - 1).items) {
                    groupByItem.remove(item);
                }
            }

            checkViewGroupSizes("nuking");
            hasGap = false;
            gapIndex = 0;
            // Appending then resumes after the last new item, and the section's items (after any
            // debug items) are processed again to refill the following pages.
            lastItem = gapResumeItem;
            gapResumeItem = null;
            List<FeedItem> join = new ArrayList<FeedItem>();
            if (debugItems != null) {
                join.addAll(debugItems);
            }
            join.addAll(section.getItems());
            processNewItems(join, false);
            if (!visibleItems.isEmpty()) {
                addPages(false);
            } else {
                section.setHasPendingUpdates(false);
                section.loadMore(false);
            }
        }
    }

    /**
     * In developer mode a mismatch saves an exception report each time through the crash-report
     * handler; otherwise it is tracked as unwanted only once.
     */
    final void checkViewGroupSizes(String operation) {
        if (pagerView.getPageCount() != groups.size() && !sizeMismatchReported) {
            if (FlipboardManager.instance.developerMode) {
                Exception exception = new IllegalStateException("Size mismatch: Views are " + pagerView.getPageCount()
                        + " and Groups are " + groups.size() + " after " + operation);
                exception.fillInStackTrace();
                net.hockeyapp.android.ExceptionHandler.saveException(exception, Thread.currentThread(), new CrashListener());
            } else {
                TrackingEvent.trackUnwanted("unwanted.different_number_of_views_than_groups_after_" + operation);
                sizeMismatchReported = true;
            }
        }
    }

    /**
     * The groups parameter, not the field, is indexed here. Each item holder on the page whose
     * item tracks seen state and is unseen is marked seen and its holder updated on the main
     * thread; the franchise item of the page is marked too, and markItemSeen is called with a null
     * item on every call while flipping is enabled.
     */
    public final void markSeenItems(int pageIndex, List<Group> groups) {
        if (flipEnabled) {
            SectionPageList pagerView = this.pagerView;
            if (pageIndex >= 0 && groups != null && pageIndex < groups.size() && pagerView != null) {
                View pageView = pagerView.getPageView(pageIndex);
                if (pageView != null) {
                    List<FeedItemHolder> holders = new ArrayList<FeedItemHolder>();
                    TabletSectionView.collectItems(pageView, holders);
                    for (FeedItemHolder holder : holders) {
                        FeedItem item = holder.getFeedItem();
                        if (item.trackSeen && !item.seen) {
                            FlipboardManager.instance.markItemSeen(section, item);
                            appState.postOnMainThread(new ItemHolderTask(this, holder));
                        }
                    }

                    Group group = groups.get(pageIndex);
                    FeedItem item = group.pageInfo == null ? null : group.pageInfo.item;
                    if (item != null && item.trackSeen && !item.seen) {
                        FlipboardManager.instance.markItemSeen(section, item);
                    }
                }
            }
            FlipboardManager.instance.markItemSeen(section, null);
        }
    }

    /**
     * Main thread only; true when fewer than five pages lie after the current one, for example 10
     * groups with the reader on page 5 leave 4.
     */
    final boolean needMorePages() {
        appState.checkMainThread("SectionFragment:needMorePages");
        return pagerView != null && groups.size() - 1 - currentViewIndex < 5;
    }

    /**
     * Muted children are left out but every child gets the parent set. buildGroup is called until
     * every child is placed, each group gets page info with the parent's title, first cover and
     * its page number, and all get the total count: seven children placed 3, 3 and 1 give pages 0
     * to 2, each with pageCount 3.
     */
    private List<Group> buildGroups(FeedItem parent, List<Group> prevGroups, List<FeedGroup> pageboxes) {
        List<Group> groups = new ArrayList<Group>();
        List<FeedItem> childItems = new ArrayList<FeedItem>(parent.albumItems);
        for (FeedItem item : parent.albumItems) {
            if (appState.getUser().isItemMuted(item, section.getSectionId())) {
                childItems.remove(item);
            }
            item.parentItem = parent;
        }

        int pageIndex = 0;
        while (!childItems.isEmpty()) {
            Group group = buildGroup(childItems, prevGroups, pageboxes, getContentWidth(), getContentHeight(), true);
            if (group != null) {
                PageInfo pageInfo = new PageInfo(parent);
                pageInfo.title = parent.title;
                if (parent.covers != null && parent.covers.size() > 0) {
                    pageInfo.imageUrl = parent.covers.get(0).url;
                }
                pageInfo.pageIndex = pageIndex;
                pageIndex++;
                group.setPageInfo(pageInfo);
                groups.add(group);
            }
        }
        Iterator<Group> groupIt = groups.iterator();
        while (groupIt.hasNext()) {
            groupIt.next().pageInfo.pageCount = groups.size();
        }
        return groups;
    }

    /**
     * Main thread only and only with an activity. Pending items are built first into a new list;
     * otherwise the visible items are built after a copy of the current groups, so template choice
     * can see the previous pages. The task gets copies of the items and pageboxes plus the source
     * list itself.
     */
    final void addPages(boolean fromStart) {
        boolean hasPending = true;
        appState.checkMainThread("SectionFragment:addPages");
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && loadingFlag.compareAndSet(false, true)) {
            if (pendingItems.isEmpty()) {
                hasPending = false;
            }
            List<FeedItem> toMeasure;
            ArrayList<Group> dest;
            if (hasPending) {
                toMeasure = pendingItems;
                dest = new ArrayList<Group>();
            } else {
                toMeasure = visibleItems;
                dest = new ArrayList<Group>(groups);
            }

            if (toMeasure.isEmpty()) {
                // Nothing to build, so the flag taken above is given back at once.
                loadingFlag.set(false);
            } else {
                ArrayList<FeedItem> remainder = new ArrayList<FeedItem>(toMeasure);
                ArrayList<FeedGroup> pageboxesCopy = new ArrayList<FeedGroup>(this.pageboxes);
                FlipboardManager.instance.runInBackground(
                        new BuildGroupsTask(this, remainder, dest, hasPending, pageboxesCopy, fromStart, toMeasure));
            }
        } else if (activity != null) {
            // A build is running: this one follows when it ends.
            deferredPages = fromStart || Boolean.TRUE.equals(deferredPages);
        }
    }

    final void addGroup(Group group) {
        addGroupAt(groups.size(), group);
    }

    /**
     * Main thread only. Inserting at the current page with no open franchise event starts one, an
     * insert at or before the gap shifts gapIndex, and the first group after a loading page
     * attaches ads and logs impressions.
     */
    final void addGroupAt(int groupIndex, Group group) {
        appState.checkMainThread("addGroup with index");
        if (groupIndex == currentViewIndex && franchiseGroup == null) {
            startFranchiseEvent(group);
        }
        groups.add(groupIndex, group);
        if (hasGap && groupIndex <= gapIndex) {
            gapIndex++;
        }
        if (loadingShown) {
            hideLoadingPage();
            if (groups.size() == 1) {
                attachAdManager(pagerView != null ? pagerView.getCurrentIndex() : 0);
                logPageImpressions(groupIndex);
            }
        }
    }

    /**
     * Checks only in developer mode: each sidebar group of the given type records its page index,
     * and a repeated index shows a message and adds to the report text that is saved as an
     * exception.
     */
    private boolean hasDuplicateSidebarGroup(List<FeedGroup> feedGroups, String groupType) {
        boolean failure;
        if (FlipboardManager.instance.developerMode) {
            Set<Integer> positions = new HashSet<Integer>();
            StringBuffer exceptionBuffer = new StringBuffer();
            failure = false;
            for (FeedGroup pageboxGroup : feedGroups) {
                SidebarGroup sidebarGroup = pageboxGroup != null ? pageboxGroup.getSidebarGroup() : null;
                if (sidebarGroup != null && sidebarGroup.type.equals(groupType)) {
                    if (positions.contains(sidebarGroup.pageIndex)) {
                        failure = true;
                        Dialogs.showMessage((FlipboardActivity) getActivity(),
                                "Duplicate sidebarGroup type " + groupType + " at pageIndex: " + sidebarGroup.pageIndex);
                        exceptionBuffer.append("Duplicate sidebarGroup type ").append(groupType)
                                .append(" at pageIndex: ").append(sidebarGroup.pageIndex);
                    }
                    positions.add(sidebarGroup.pageIndex);
                }
            }
            if (failure) {
                // The section's own groups are checked once more, for the report; not again from there.
                if (feedGroups != section.getSidebarGroups() && hasDuplicateSidebarGroup(section.getSidebarGroups(), groupType)) {
                    exceptionBuffer.append("Duplicate sidebarGroup type " + groupType + " in section: " + section.getSectionId());
                }
                net.hockeyapp.android.ExceptionHandler.saveException(new RuntimeException("Caught: Duplicate sidebarGroup in section")
                        .fillInStackTrace(), Thread.currentThread(), new StringBufferSource(this, exceptionBuffer));
            }
        } else {
            failure = false;
        }
        return failure;
    }

    /**
     * The pager, which is this fragment's view. Returns null before the view exists.
     */
    final SectionPageList getSectionPageList() {
        return (SectionPageList) getView();
    }

    /**
     * Pinned items are collected first, then for each pinned item with a source URL the list is
     * scanned backwards so removing by index skips nothing; unpinned copies with the same URL are
     * removed.
     */
    final void applyPinnedItems(List<FeedItem> items) {
        LinkedList<FeedItem> pinnedItems = new LinkedList<FeedItem>();
        for (FeedItem item : items) {
            if (item.pinned) {
                pinnedItems.add(item);
            }
        }

        // A pinned item replaces unpinned items that share its source url
        for (FeedItem pinnedItem : pinnedItems) {
            if (pinnedItem.sourceUrl != null) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    FeedItem item = items.get(i);
                    if (!item.pinned && pinnedItem.sourceUrl.equals(item.sourceUrl)) {
                        items.remove(i);
                        // When the removed copy is the section's own item with the same URL
                        // (case-insensitive), the pinned item moves into the copy's slot, one
                        // earlier when the pinned item stood before it.
                        if (item.equals(section.getSectionItem())
                                && item.sourceUrl.equalsIgnoreCase(section.getSectionItem().sourceUrl)) {
                            // With [P, X, S] where S is the section item with P's URL, S is
                            // removed from index 2 and P moves to index 1, giving [X, P].
                            int pinnedIndex = items.indexOf(pinnedItem);
                            items.remove(pinnedItem);
                            items.add(pinnedIndex < i ? i - 1 : i, pinnedItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Volume down flips forward and volume up flips back when the pager exists; the matching
     * key-up events are also reported as handled, so the volume keys do not change the volume
     * while paging.
     */
    public final boolean onVolumeKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && pagerView != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    pagerView.flip(PageDirection.PREVIOUS);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    pagerView.flip(PageDirection.NEXT);
                    return true;
                default:
                    break;
            }
        }
        return event.getAction() == KeyEvent.ACTION_UP
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /**
     * Moves the pager unless the target is a cover (ad) view, then scrolls to the index on a
     * background task.
     */
    @Override
    public final void setPage(int index) {
        if (pagerView != null && !(pagerView.getPageView(index) instanceof SectionCoverView)) {
            pagerView.setCurrentPage(index);
        }
        appState.runInBackground(new ScrollToPositionTask(this, index));
    }

    /**
     * Brings the scrubber and currentViewIndex in line with the pager, updates the pages, builds
     * more when within five pages of the end and logs the page's impressions.
     */
    @Override
    public final void refresh() {
        if (pagerView != null) {
            setScrubberIndex(pagerView.getCurrentIndex());
            setCurrentViewIndex(pagerView.getCurrentIndex());
            pagerView.updatePages(0);
            // within 5 pages of the end, try loading more content
            if (pagerView.getCurrentIndex() >= pagerView.getPageCount() - 5) {
                addPages(false);
            }
            logPageImpressions(currentViewIndex);
        }
    }

    /**
     * Flips to the first page and resets the scrubber once the flips are idle, so it does not
     * fight the running animation.
     */
    public final void onLeftScrubberLabelClicked(View v) {
        SectionPageList pageList = getSectionPageList();
        if (pageList != null) {
            pageList.flipToFirst();
            SectionScrubber possibleScrubber = scrubber;
            if (possibleScrubber != null) {
                pageList.getFlipHandler().runWhenIdle(new ResetScrubberTask(this, possibleScrubber));
            }
        }
    }

    /**
     * Flips to the last page and moves the scrubber to the index flipToLast returns once the flips
     * are idle.
     */
    public final void onRightScrubberLabelClicked(View v) {
        SectionPageList pageList = getSectionPageList();
        if (pageList != null) {
            int idx = pageList.flipToLast();
            SectionScrubber possibleScrubber = scrubber;
            if (possibleScrubber != null) {
                pageList.getFlipHandler().runWhenIdle(new ScrubToPositionTask(this, possibleScrubber, idx));
            }
        }
    }

    /**
     * Returns null for no items. A forced template from the settings is used when there are enough
     * items; enumerated sections use one fixed template; otherwise an album gets its own page and
     * other items are scored against every usable template. Placed items are removed from items,
     * and with mustFindGroup the backup template takes the first item when nothing fits.
     */
    final Group buildGroup(List<FeedItem> items, List<Group> exclude, List<FeedGroup> pageboxes,
            int contentWidth, int contentHeight, boolean mustFindGroup) {
        Group group;
        if (items.isEmpty()) {
            group = null;
        } else {
            boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            if (SettingsActivity.forcedTemplate != null && SettingsActivity.forcedTemplate.getMaxItems() <= items.size()) {
                group = new Group(section, SettingsActivity.forcedTemplate, items, null,
                        isPortrait, contentWidth, contentHeight);
                for (FeedItem item : group.items) {
                    if ("list".equals(item.type)) {
                        items.removeAll(item.items);
                    } else {
                        items.remove(item);
                    }
                }
            } else {
                group = null;
                if (section.getLayoutInfo().enumerated) {
                    GroupTemplate layoutTemplate = FlipboardApplication.instance.isTablet()
                            ? FlipboardApplication.instance.getTemplate("NYTMostEmailed") : getBackupTemplate();
                    group = new Group(section, layoutTemplate, items, null, isPortrait, contentWidth, contentHeight);

                    // The ordinal offset is one more than the most recent non-negative offset on
                    // the previous pages, or 0 when there is none.
                    int lastOffset = -1;
                    for (int i = exclude.size() - 1; i >= 0 && lastOffset == -1; i--) {
                        Group exclusion = exclude.get(i);
                        lastOffset = exclusion.ordinalOffset >= 0 ? exclusion.ordinalOffset : lastOffset;
                    }
                    group.ordinalOffset = lastOffset + 1;
                } else {
                    FeedItem first = items.get(0);
                    // An album without children is dropped from the list and scoring continues
                    // with the next item.
                    if (first.isAlbum()) {
                        if (first.albumItems != null && !first.albumItems.isEmpty()) {
                            group = new Group(section, getBackupTemplate(), first, false);
                        } else {
                            items.remove(first);
                        }
                    }
                    if (group == null) {
                        List<GroupTemplate> sectionsToTest = new ArrayList<GroupTemplate>();
                        // A section with no service or one of two service ids counts as a news
                        // digest; on tablets those sections never use the backup template.
                        boolean newsDigest = section.getService() == null || section.getService().equals("nytimes")
                                || section.getService().equals("ft");
                        boolean noMoreStories = newsDigest && FlipboardApplication.instance.isTablet();
                        for (GroupTemplate layoutTemplate : FlipboardApplication.instance.templates) {
                            // Disabled templates are skipped; the first page takes only templates
                            // allowed there (and, in digests, only those marked for every first
                            // page).
                            if (!layoutTemplate.disabled
                                    && (!exclude.isEmpty() || layoutTemplate.firstPageAllowed && !newsDigest || layoutTemplate.firstPageAlways)
                                    && (!noMoreStories || layoutTemplate != getBackupTemplate())) {
                                sectionsToTest.add(layoutTemplate);
                            }
                        }

                        int lastIndex = exclude.size();
                        group = null;
                        FeedGroup pageboxToUse = null;
                        Iterator<FeedGroup> iterator = pageboxes.iterator();
                        while (pageboxToUse == null && iterator.hasNext()) {
                            FeedGroup pageboxGroup = iterator.next();
                            SidebarGroup sidebarGroup = pageboxGroup.getSidebarGroup();
                            // A pagebox with items, due at this page, and enabled
                            if (sidebarGroup != null && pageboxGroup.items != null && !pageboxGroup.items.isEmpty()
                                    && sidebarGroup.pageIndex <= lastIndex && pageboxGroup.enabled) {
                                pageboxToUse = pageboxGroup;
                            }
                        }

                        // Penalty weights by recency: the first entry applies to tags shared with
                        // the previous page, the next to the page before it, and so on.
                        int[] multipliers;
                        if (FlipboardApplication.instance.isTablet()) {
                            multipliers = new int[]{500, 100, 120, 400, 10};
                        } else {
                            multipliers = new int[]{70, 20, 10, 5, 5};
                        }
                        for (GroupTemplate layout : sectionsToTest) {
                            if (layout.getMaxItems() <= items.size()) {
                                if (layout.frequency > 0.0F) {
                                    // A template with a frequency may not appear in the last
                                    // minimumGap - 1 pages: frequency 0.25 gives a gap of 4, so
                                    // with 10 previous pages it is skipped if used on pages 9, 8
                                    // or 7.
                                    int minimumGap = Math.min((int) Math.ceil(1.0F / layout.frequency), exclude.size() - 1);
                                    int stopIndex = exclude.size() - minimumGap;
                                    boolean usedRecently = false;
                                    for (int i = exclude.size() - 1; i > stopIndex; i--) {
                                        if (exclude.get(i).template == layout) {
                                            usedRecently = true;
                                            break;
                                        }
                                    }
                                    if (usedRecently) {
                                        continue;
                                    }
                                }
                                Group tentative = new Group(section, layout, items, pageboxToUse, isPortrait, contentWidth, contentHeight);
                                for (int i = exclude.size() - 1; i >= 0; i--) {
                                    Group g = exclude.get(i);
                                    int count = exclude.size() - i;
                                    // Only the last four pages are compared, since the loop stops
                                    // when count reaches the length of multipliers.
                                    if (count == multipliers.length) {
                                        break;
                                    }
                                    for (String tag : layout.tags) {
                                        for (String otherTag : g.template.tags) {
                                            if (tag.equals(otherTag)) {
                                                // Tags shared with a recent page lower the score
                                                int tagDiff = multipliers[count - 1] / layout.tags.size();
                                                tentative.score -= tagDiff;
                                            }
                                        }
                                    }
                                }
                                // A later template wins only with a strictly higher score, so ties
                                // keep the earlier one.
                                if (group != null && group.score >= tentative.score) {
                                    tentative = group;
                                }
                                group = tentative;
                            }
                        }
                        // The pagebox is removed whether or not the chosen group used it; addPages
                        // passes a copy here.
                        pageboxes.remove(pageboxToUse);
                    }
                }
                // The fallback takes the first item out of items, so it is not removed again
                // below.
                if (group == null && mustFindGroup && !items.isEmpty()) {
                    group = new Group(section, getBackupTemplate(), items.remove(0), false);
                } else {
                    if (group != null && group.items != null) {
                        for (FeedItem feedItem : group.items) {
                            if ("list".equals(feedItem.type)) {
                                items.removeAll(feedItem.items);
                            } else {
                                items.remove(feedItem);
                            }
                        }
                    }
                    // Scores each placed item once more only so the template log records the
                    // scores.
                    if (templateLog.isEnabled() && group != null) {
                        int screenWidth = AndroidUtil.getScreenWidth();
                        int screenHeight = AndroidUtil.getScreenHeight();
                        List<LayoutArea> itemLayouts = group.template.getAreas(isPortrait);
                        for (int i = 0; i < group.items.size(); i++) {
                            FeedItem item = group.items.get(i);
                            Group.score(screenWidth, screenHeight, itemLayouts.get(i), section, item, isPortrait);
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Marks the page by the first matching content type, image pages on tablets being rendered to
     * a bitmap, and then adds one view per item by type. applyRenderMode gives the bitmap mode
     * actually in use, which the image and video views follow.
     */
    final SectionLayout createPageView(Context context, Group group) {
        SectionLayout sectionLayout = new SectionLayout(context, group, isTopLevel);

        boolean renderToBitmap = false;
        if (group.containsType("image")) {
            sectionLayout.setImagePage();
            renderToBitmap = FlipboardApplication.instance.isTablet();
        } else if (group.containsType("video")) {
            sectionLayout.setVideoPage();
        } else if (group.containsType("section")) {
            sectionLayout.setSectionPage();
        } else if (group.containsType("audio")) {
            sectionLayout.setAudioPage();
        }
        boolean bitmapMode = sectionLayout.applyRenderMode(renderToBitmap);

        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        for (int i = 0; i < group.items.size(); i++) {
            FeedItem item = group.items.get(i);
            String type = item.type;
            // An unknown type is drawn as a status of its first child item; with no child the
            // whole page is null.
            if (!pageTypes.contains(type)) {
                // Unknown types are shown as a status of their first child
                type = "status";
                if (item.items == null || item.items.size() <= 0) {
                    return null;
                }
                item = item.items.get(0);
            }

            LayoutArea templateLayout = group.template.getAreas(isPortrait).get(i);
            // The image container is forced when the template area is full bleed for this
            // orientation or the item asks for it.
            boolean forceImageContainer = isPortrait && templateLayout.fullBleedPortrait
                    || !isPortrait && templateLayout.fullBleedLandscape || item.fullBleed;
            boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;
            boolean hasByline = item.getDisplayName() != null && item.getDisplayName().length() > 0;
            ViewGroup contentView;
            if (group.isInterstitial) {
                // The first interstitial shows the education page once and turns the preference
                // off; later ones show the interstitial view.
                if (FlipboardManager.instance.prefs.getBoolean("showFirstLaunchEducationPage", true)) {
                    contentView = (FeedFirstGuideView) View.inflate(context, R.layout.tablet_education_page, null);
                    sectionLayout.addItemView(contentView);
                    sectionLayout.hasCoverItem = true;
                    AndroidUtil.apply(FlipboardManager.instance.prefs.edit().putBoolean("showFirstLaunchEducationPage", false));
                } else {
                    InterstitialView interstitialView = (InterstitialView) View.inflate(context, R.layout.interstitial_view, null);
                    contentView = interstitialView;
                    interstitialView.setSection(section);
                    interstitialView.prepare();
                    sectionLayout.addItemView(contentView);
                    sectionLayout.isInterstitial = true;
                    sectionLayout.setInterstitialContent(interstitialView.getFeedItem());
                    sectionLayout.hasCoverItem = true;
                }
            } else if (type.equals("pagebox")) {
                SidebarGroup sidebarGroup = group.feedGroup.getSidebarGroup();
                if (sidebarGroup.type.equals("pageboxList")) {
                    contentView = (PageboxList) View.inflate(context, R.layout.pagebox_list_view, null);
                } else if (sidebarGroup.type.equals("pageboxGrid")) {
                    contentView = (ViewGroup) View.inflate(context, R.layout.pagebox_grid_view, null);
                } else {
                    contentView = null;
                }
                sectionLayout.addItemView(contentView);
            } else if (type.equals("status")) {
                contentView = (StatusItem) View.inflate(context, R.layout.status_item_tablet, null);
                sectionLayout.addItemView(contentView);
            } else if (type.equals("image") || type.equals("post") && !hasTitle && !hasByline && item.getImage() != null) {
                ImageItem imageItem = (ImageItem) View.inflate(context, R.layout.image_item_tablet, null);
                imageItem.findViewById(R.id.root_content).setTag(item);
                imageItem.setRenderToBitmap(bitmapMode);
                imageItem.setSingleItem(group.items.size() == 1);
                imageItem.setImageSize(ImageItem.computeImageSize(item, templateLayout.getWidth(isPortrait), templateLayout.getHeight(isPortrait)));
                sectionLayout.addItemView(imageItem);
                if (forceImageContainer && !imageItem.hasFittingImage()) {
                    sectionLayout.hasCoverItem = true;
                }
                contentView = imageItem;
            } else if (type.equals("post")) {
                if (section.getLayoutInfo().enumerated) {
                    PostItemTabletEnumerated postItem = (PostItemTabletEnumerated) View.inflate(context, R.layout.post_item_tablet_stories, null);
                    contentView = postItem;
                    sectionLayout.addItemView(contentView);
                    // Enumerated posts are numbered from one plus the group's ordinal offset.
                    postItem.setOrdinal(i + 1 + group.ordinalOffset);
                } else {
                    PostItem postItem = (PostItem) View.inflate(context, R.layout.post_item_tablet, null);
                    // The full image is shown only when the item's image fits the area's width and
                    // height multiplied by the pager's content width and height.
                    if (forceImageContainer && item.fitsImage((int) (templateLayout.getWidth(isPortrait) * getContentWidth()), (int) (templateLayout.getHeight(isPortrait) * getContentHeight()))) {
                        postItem.showFullImage();
                        sectionLayout.hasCoverItem = true;
                    }
                    sectionLayout.addItemView(postItem);
                    postItem.setTag(item);
                    contentView = postItem;
                }
            } else if (item.isAlbum()) {
                if (item.albumItems != null && !item.albumItems.isEmpty()) {
                    AlbumItem albumItem = (AlbumItem) View.inflate(context, R.layout.album_item_tablet, null);
                    contentView = albumItem;
                    albumItem.findViewById(R.id.root_content).setTag(item);
                    sectionLayout.addItemView(contentView);
                    // A single album filling the page marks the layout as a single album.
                    if (i == 0 && group.items.size() == 1) {
                        sectionLayout.singleAlbum = true;
                    }
                } else {
                    contentView = null;
                }
            } else if (type.equals("video")) {
                ImageItem videoItem = (ImageItem) View.inflate(context, R.layout.image_item_tablet, null);
                videoItem.findViewById(R.id.root_content).setTag(item);
                videoItem.setRenderToBitmap(bitmapMode);
                videoItem.setImageSize(ImageItem.computeImageSize(item, templateLayout.getWidth(isPortrait), templateLayout.getHeight(isPortrait)));
                videoItem.setSingleItem(group.items.size() == 1);
                sectionLayout.addItemView(videoItem);
                if (forceImageContainer && !videoItem.hasFittingImage()) {
                    sectionLayout.hasCoverItem = true;
                }
                contentView = videoItem;
            } else if (type.equals("audio")) {
                AudioItemTablet audioItem = (AudioItemTablet) View.inflate(context, R.layout.audio_item_tablet, null);
                contentView = audioItem;
                audioItem.findViewById(R.id.root_content).setTag(item);
                sectionLayout.addItemView(contentView);
            } else if (type.equals("list")) {
                contentView = (ListItemTablet) View.inflate(context, R.layout.list_item_tablet, null);
                sectionLayout.addItemView(contentView);
            } else if (type.equals("section")) {
                contentView = (SectionItemTablet) View.inflate(context, R.layout.section_item_tablet, null);
                sectionLayout.addItemView(contentView);
                sectionLayout.hasCoverItem = false;
            } else if (type.equals("sectionCover")) {
                coverItemView = (CoverSectionItemTablet) View.inflate(context, R.layout.cover_item_tablet, null);
                sectionLayout.addItemView(coverItemView);
                contentView = coverItemView;
                sectionLayout.hasCoverItem = true;
                sectionLayout.applyRenderMode(true);
                sectionLayout.setFullScreen();
            } else if (type.equals("synthetic-client-app-cover")) {
                CoverPage coverPage = (CoverPage) View.inflate(context, R.layout.cover_page, null);
                contentView = coverPage;
                coverPage.prepare();
                coverPage.start();
                sectionLayout.addItemView(contentView);
                sectionLayout.hasCoverItem = true;
                sectionLayout.applyRenderMode(true);
                sectionLayout.setFullScreen();
            } else if (type.equals("synthetic-client-profile-page")) {
                if (FlipboardApplication.instance.isPhone()) {
                    ProfilePage profilePage = (ProfilePage) View.inflate(context, R.layout.profile_item_pages, null);
                    sectionLayout.hasCoverItem = true;
                    sectionLayout.setFullScreen();
                    sectionLayout.addItemView(profilePage);
                } else {
                    ProfileBioItem profileBioItem = (ProfileBioItem) View.inflate(context, R.layout.profile_bio_item, null);
                    sectionLayout.hasCoverItem = false;
                    if (isPortrait) {
                        sectionLayout.hasCoverItem = true;
                        sectionLayout.setFullScreen();
                    }
                    sectionLayout.addItemView(profileBioItem);
                }
                contentView = null;
            } else if (type.equals("synthetic-client-profile-summary-item")) {
                sectionLayout.addItemView((ProfileSummaryItem) View.inflate(context, R.layout.profile_summary_item, null));
                contentView = null;
            } else if (type.equals(MeteringPage.TYPE)) {
                sectionLayout.addItemView(MeteringPage.inflate(this, context));
                sectionLayout.hasCoverItem = true;
                sectionLayout.setFullScreen();
                contentView = null;
            } else {
                if (type.equals("synthetic-action-refresh")) {
                    sectionLayout.addItemView((ViewGroup) View.inflate(context, R.layout.pull_to_refresh_item, null));
                    sectionLayout.isRefreshPage = true;
                }
                contentView = null;
            }
            // Views left null here (profile, summary, metering, refresh and empty albums) get no
            // click handling.
            if (contentView != null) {
                // While a scroll to a section is pending, an item the section still marks as
                // pending shows a loading placeholder in place of its content.
                if (scrollPending && section.isPendingItem(item)) {
                    contentView.removeAllViews();
                    View.inflate(contentView.getContext(), R.layout.pending_loading_item, contentView);
                }
                View sharingButton = contentView.findViewById(R.id.show_sharing_button);
                if (sharingButton != null && FlipboardManager.readOnly) {
                    sharingButton.setVisibility(View.INVISIBLE);
                }
                contentView.setOnClickListener(this);
            }
        }
        return sectionLayout;
    }

    /**
     * Uses the pager's width, or the screen width when there is no pager or it has not been
     * measured (width 0).
     */
    final int getContentWidth() {
        int contentWidth = 0;
        if (pagerView != null) {
            contentWidth = pagerView.getWidth();
        }
        return contentWidth == 0 ? AndroidUtil.getScreenWidth() : contentWidth;
    }

    /**
     * Uses the pager's height, or the screen height when there is no pager or it has not been
     * measured.
     */
    final int getContentHeight() {
        int containerHeight = 0;
        if (pagerView != null) {
            containerHeight = pagerView.getHeight();
        }
        return containerHeight == 0 ? AndroidUtil.getScreenHeight() : containerHeight;
    }

    public final void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    /**
     * Handles the section's menu items and returns false in every case. The masthead item flips to
     * the first page and re-syncs ads, search opens the tablet search activity or the right drawer
     * on phones, and following or inviting shows a progress dialog until the request callback
     * runs.
     */
    public final boolean handleMenuItem(MenuItem item) {
        TabletSectionView tabletSectionView = (TabletSectionView) pagerView;
        if (item.getItemId() == R.id.menu_masthead) {
            tabletSectionView.flipToFirst();
            if (adManager != null) {
                int index = tabletSectionView.getCurrentIndex();
                appState.runInBackground(new ScrollToPositionTask(this, index));
            }
        } else if (item.getItemId() == R.id.menu_search) {
            Analytics.instance.increment("nanoSearchButtonTapped");
            if (FlipboardApplication.instance.isTablet()) {
                Intent searchIntent = new Intent(getActivity(), SearchTabletActivity.class);
                searchIntent.putExtra("extra_origin_section_id", section.getRemoteId());
                getActivity().startActivity(searchIntent);
            } else if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        } else if (item.getItemId() == R.id.menu_contents) {
            ContentDrawerActivity.openContentDrawer(getActivity());
            if (scrubber != null) {
                scrubber.setVisibility(View.INVISIBLE);
            }
        } else if (item.getItemId() == R.id.menu_add_section) {
            String text;
            if (launchedFromSamsung) {
                text = getResources().getString(R.string.you_have_saved_this_meta_article_withbrand);
            } else {
                text = getResources().getString(R.string.you_have_saved_this_meta_article_generic);
            }
            Dialogs.showToast(getActivity(), text);
            // Subscribes only when not yet subscribed; the toast is shown either way.
            if (!section.isSubscribed()) {
                appState.getUser().addSectionAndSync(section, true, "layoutView");
                tabletSectionView.updateAddButton();
            }
            Analytics.instance.increment("sectionAddButtonTapped");
        } else if (item.getItemId() == R.id.menu_compose) {
            startActivity(new Intent(getActivity(), ComposeActivity.class).putExtra("extra_section_id", section.getRemoteId()));
        } else if (item.getItemId() == R.id.menu_view_cart) {
            viewCartCount++;
            String buyFlipUrl = section.getPurchaseInfo().buyUrl;
            if (buyFlipUrl != null) {
                AndroidUtil.openUrl(getActivity(), buyFlipUrl, section.getTitle());
            }
        } else if (item.getItemId() == R.id.menu_subscribe) {
            new SubscriptionHelper((FlipboardActivity) getActivity(), Collections.singletonList(section)).start();
        } else if (item.getItemId() == R.id.menu_follow || item.getItemId() == R.id.menu_invite_contributors) {
            FLProgressDialog dialog = new FLProgressDialog();
            dialog.setMessageRes(R.string.loading);
            dialog.setListener(new DismissDialogListener(this));
            dialog.show(getFragmentManager(), "loading");
            boolean invite = item.getItemId() == R.id.menu_invite_contributors;

            if (invite) {
                TrackingEvent.trackEvent("inviteContributorButtonTapped");
            }

            FlipboardManager.instance.inviteContributor(section.getSectionId(), section.getTitle(), section.getImageUrl(),
                    "", "", invite, new RequestCallback(this, dialog, invite));
        } else if (item.getItemId() == R.id.menu_view_contributors) {
            showContributors();
        } else if (item.getItemId() == R.id.menu_share_section) {
            ShareUtil.shareMagazine(section, (FlipboardActivity) getActivity());
        } else if (item.getItemId() == R.id.menu_link) {
            ShareUtil.copyLink((FlipboardActivity) getActivity(), section);
        } else if (item.getItemId() == R.id.menu_charges) {
            ShareUtil.showCharges(section, section.getSectionItem(), new SectionDataListener(this));
        } else if (item.getItemId() == 34234) {
            Intent changeDensity = new Intent(getActivity(), SettingsDensityActivity.class);
            changeDensity.putExtra("sid", section.getSectionId());
            startActivityForResult(changeDensity, REQUEST_CODE_CHANGE_SECTION_PROMINENCE);
        } else if (item.getItemId() == 34235) {
            // Menu id 34235 starts a forced refresh and, when refresh returns true, puts ten fake
            // post items named with the current time in front of the section's items and applies
            // them after 2000 ms.
            if (section.refresh(true, null, false, null)) {
                if (debugItems == null) {
                    debugItems = new ArrayList<FeedItem>();
                }
                // Ten fake items at the start of the section
                List<FeedItem> combined = new ArrayList<FeedItem>();

                SimpleDateFormat format = new SimpleDateFormat("E HH:mm:ss");
                String timeStamp = format.format(new Date());

                for (int groupIndex = 0; groupIndex < 10; groupIndex++) {
                    String itemId = StringUtil.format("%s item %d", timeStamp, Integer.valueOf(groupIndex + 1));
                    FeedItem fakeItem = new FeedItem();
                    fakeItem.id = itemId;
                    fakeItem.title = itemId;
                    fakeItem.dateCreated = System.currentTimeMillis() / 1000L;
                    fakeItem.type = "post";
                    fakeItem.service = "fake-synthetic";
                    // Inserting at indexes 0 to 9 puts each new batch in front of earlier ones, so
                    // a second use gives twenty fake items with the newest ten first.
                    debugItems.add(groupIndex, fakeItem);
                }
                combined.addAll(debugItems);
                combined.addAll(section.getAllItems());
                showFetchProgress();
                // Only on the first page does the result count as the initial load.
                if (currentViewIndex == 0) {
                    skipNextAdd = true;
                }
                FlipboardManager.instance.postDelayed(2000L, new ApplyListTask(this, combined));
            } else {
                Dialogs.showToast(getActivity(), "Section is already fetching");
            }
        }
        return false;
    }

    /**
     * Does nothing for a section without subsections. A null view means the title button of the
     * current page; its background is tinted by its tag and remembered so the tint can be cleared
     * on return.
     */
    public final void onSubsectionClicked(View v) {
        if (section.hasSubsections()) {
            if (v == null) {
                v = getSectionPageList().getPageView(getSectionPageList().getCurrentIndex()).findViewById(R.id.section_title_button);
            }
            Intent subsectionIntent = new Intent(getActivity(), SubsectionActivity.class);
            subsectionIntent.putExtra(SubsectionActivity.EXTRA_SERVICE, section.getService());
            subsectionIntent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.getSectionId());
            startActivityForResult(subsectionIntent, REQUEST_CODE_VIEW_SUBSECTION);
            getActivity().overridePendingTransition(R.anim.detail_enter, 0);
            String tag = (String) v.getTag();
            if (tag != null && tag.equalsIgnoreCase("use_white_icons")) {
                v.setBackgroundResource(R.color.details_background_light);
            } else {
                v.setBackgroundResource(R.color.details_background);
            }
            currentDetailView = v;
            Analytics.instance.increment("sectionTitleButtonTapped");
        }
    }

    /**
     * Handles the results by request code, then for any result with data adds the reported flips
     * and active time, updates the pages since the last ad, and removes an item flagged as
     * inappropriate through the activity.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIEW_SUBSECTION) {
            if (currentDetailView != null) {
                currentDetailView.setBackgroundDrawable(null);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String subsectionSid = data.getStringExtra("sid");
                // Choosing the same section does nothing; an unknown id gets a stub pending
                // section so it can be launched.
                if (!section.isSameSection(subsectionSid)) {
                    Section2 s = appState.getUser().findSection(subsectionSid);
                    if (s == null) {
                        // Stub section for an id that is not known yet
                        s = new Section2(subsectionSid, "Title", "Service", "image", false);
                        appState.getUser().addPendingSection(s);
                    }
                    Bundle usageBundle = new Bundle();
                    usageBundle.putString("source", "masthead");
                    String groupId = data.getStringExtra("extra_section_group_id");
                    if (groupId != null) {
                        usageBundle.putString("sectionGroupIdentifier", groupId);
                    }
                    usageBundle.putString("originSectionIdentifier", section.getRemoteId());
                    startActivity(s.getLaunchIntent(getActivity(), usageBundle));
                }
            }
        } else if (requestCode == REQUEST_CODE_VIEW_DETAILS) {
            if (data != null) {
                // Moves to the page holding the item shown last in details; -1 (not found) leaves
                // the page unchanged.
                int pageIndex = findItemPage(data.getStringExtra("extra_result_item_id"));

                boolean hasPageChanged = pageIndex >= 0 && pageIndex != currentViewIndex;
                if (hasPageChanged) {
                    setCurrentViewIndex(pageIndex);
                    SectionPageList pageList = getSectionPageList();
                    if (pagerView != null) {
                        pageList.setCurrentPage(pageIndex);
                        setScrubberIndex(pageIndex);
                    }
                    if (adManager != null) {
                        adManager.setCurrentPage(pageIndex);
                        logPageImpressions(pageIndex);
                    }
                }
                // Scrolls in the background when the page changed or the detail result asks for
                // it.
                if (data.getBooleanExtra("extra_result_is_flipmag", false) || hasPageChanged) {
                    FlipboardManager.instance.runInBackground(new ScrollTask(this, pageIndex));
                }
            }
        } else if (requestCode == REQUEST_CODE_RECEIVED_CONTRIBUTOR_INVITE && resultCode == Activity.RESULT_OK && data != null) {
            String inviteJSONString = data.getStringExtra("extra_invite");
            try {
                handleContributorInvite(new JsonParser(inviteJSONString).readContributorInvite());
            } catch (IOException e) {
                Log.main.error(e);
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_SECTION_PROMINENCE
                && !ObjectUtil.equals(section.getProminenceOverride(), initialProminence)) {
            Bundle usageBundle = new Bundle();
            usageBundle.putString("source", "prominenceOverride");

            FlipboardActivity fbActivity = (FlipboardActivity) getActivity();
            startActivity(section.getLaunchIntent(fbActivity, usageBundle));
            fbActivity.overridePendingTransition(0, 0);
            fbActivity.finish();
        }

        if (data != null) {
            Bundle extras = data.getExtras();
            int flipCountLocal;
            if (extras != null) {
                flipCountLocal = extras.getInt("usage_intent_extra_flipcount", 0);
                activeTime += extras.getLong("extra_result_active_time", 0L);
                if (adManager != null) {
                    int pagesSinceAd = extras.getInt("pages_since_last_ad", -1);
                    if (pagesSinceAd >= 0) {
                        adManager.setPagesSinceLastAd(pagesSinceAd);
                    }
                }
            } else {
                flipCountLocal = 0;
            }
            flipCountTotal += flipCountLocal;

            if (extras != null && extras.getBoolean("intent_extra_flag_inappropriate")) {
                String feedItemId = extras.getString("intent_extra_flag_inappropriate_feed_id");
                if (feedItemId != null && feedItemId.length() > 0) {
                    FeedItem item = section.findItem(feedItemId);
                    if (item != null) {
                        ((SectionTabletActivity) getActivity()).removeItem(item);
                    }
                }
            }
        }
    }

    /**
     * Returns the first page holding the id, matched directly, among album children, or among the
     * children of items without an id: an item on the third page gives 2. Returns -1 when no page
     * holds it.
     */
    private int findItemPage(String itemId) {
        int pageIndex = 0;
        boolean found = false;
        for (int pi = 0; pi < groups.size() && !found; pi++) {
            List<FeedItem> items = groups.get(pi).items;
            for (int ii = 0; ii < items.size() && !found; ii++) {
                FeedItem item = items.get(ii);
                String key = item.id;
                if (item.isAlbum()) {
                    for (int ai = 0; ai < item.albumItems.size() && !found; ai++) {
                        found = item.albumItems.get(ai).id.equals(itemId);
                    }
                } else if (key == null) {
                    if (item.items != null && !item.items.isEmpty()) {
                        for (int ti = 0; ti < item.items.size() && !found; ti++) {
                            found = item.items.get(ti).id.equals(itemId);
                        }
                    }
                } else {
                    found = key.equals(itemId);
                }
            }
            if (!found) {
                pageIndex++;
            }
        }
        if (!found) {
            pageIndex = -1;
        }
        return pageIndex;
    }

    /**
     * Marks the scroll as pending so pages built meanwhile show loading placeholders for pending
     * items.
     */
    public final void scrollToSectionItem(String targetSectionId, int targetPageIndex) {
        ((TabletSectionView) pagerView).scrollToSection(targetSectionId, targetPageIndex);
        scrollPending = true;
    }

    public final void showFirstPage() {
        replaceFirstPage();
        ((TabletSectionView) pagerView).flipToFirst();
    }

    /**
     * Builds a new first group from the section's current top item and replaces group 0 and the
     * first pager page together; addGroupAt may start a franchise event or shift the gap.
     */
    public final void replaceFirstPage() {
        topItem = section.getTopItem();
        Group topGroup = new Group(section, getBackupTemplate(), topItem, false);
        SectionLayout page = createPageView(getActivity(), topGroup);
        page.configureSectionMenu(section);
        if (!groups.isEmpty()) {
            groups.remove(0);
        }
        addGroupAt(0, topGroup);
        if (section.hasSubsections()) {
            page.showSubsectionHeader();
        }
        page.addSectionHeader(section);
        page.setScrubber(scrubber);
        page.bindSection(section);
        page.applyItems();
        pagerView.setFirstPage(page);
    }

    public final void refreshPageViews() {
        if (pagerView != null) {
            for (PageHolder holder : pagerView.getPageHolders()) {
                ((SectionLayout) holder.getView()).refreshItems();
            }
        }
    }

    /**
     * Registers at most one audio observer per fragment.
     */
    public final void registerAudioListener() {
        if (audioService != null && audioListener == null) {
            audioService.addObserver(audioListener = new AudioStateListener(this));
        }
    }

    /**
     * Shown only when no activity is launching and no flip is running; in developer mode an item
     * holder gets a debug dialog instead of the item menu.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        FlipContainer flipContainer = getSectionPageList();
        if (!appState.isLaunchingActivity() && flipContainer != null && flipContainer.getActiveFlipCount() <= 0) {
            if (!FlipboardManager.instance.developerMode) {
                LinkifyUtil.showItemMenu((FlipboardActivity) getActivity(), section, ((FeedItemHolder) v).getFeedItem());
            } else if (v instanceof FeedItemHolder) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setItems(new String[]{"Redo page and print scores to device log", "Get score for current box",
                        "Remeasure current page", "Pick layout", "Check duplicates", "More"}, -1);
                confirmDialog.setListener(new SectionDebugListener(this, flipContainer, v));
                confirmDialog.show(getActivity().getSupportFragmentManager(), "debug_mark");
            }
        }
    }

    public final void refreshScrubber() {
        if (scrubber != null) {
            scrubber.updateHeaderVisibility();
        }
    }

    final void setScrubberCount(int value) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(value);
        }
    }

    final void setScrubberIndex(int index) {
        if (scrubber != null) {
            scrubber.setPosition(index);
        }
    }

    /**
     * Tablets show loading on the scrubber; phones add the loading page if it is not shown.
     */
    final void updateScrubberOrLoading() {
        if (scrubber != null) {
            scrubber.setLoading(true);
        } else if (getSectionPageList() != null && !loadingShown) {
            showLoadingPage();
        }
    }

    /**
     * Does nothing until the section is loaded. The manager and listener are each created once
     * under lock, and the manager is reset at the start index only on the call that created it.
     */
    private void attachAdManager(int startIndex) {
        if (section.isLoaded()) {
            boolean first;
            if (adManager == null) {
                synchronized (lock) {
                    if (adManager == null) {
                        adManager = AdManager.forSection(section.getSectionId());
                        first = true;
                    } else {
                        first = false;
                    }
                }
            } else {
                first = false;
            }

            AdReceivedListener newListener = null;
            if (adListener == null) {
                synchronized (lock) {
                    if (adListener == null) {
                        newListener = new AdReceivedListener(this);
                        adListener = newListener;
                    }
                }
            }
            if (newListener != null) {
                adManager.addObserver(newListener);
            }

            if (first) {
                adManager.reset(startIndex, 0);
            }
        }
    }

    /**
     * Main thread only. An ad page is inserted only when the manager asks for one and no group
     * build holds loadingFlag, and only at an index up to the current group count; ads without an
     * image asset add no page.
     */
    final void tryInsertAdPage() {
        appState.checkMainThread("tryCreateAndInsertAdPage");
        MeteringPage.update(this);
        int startIndex;
        if (this.pagerView != null) {
            startIndex = this.pagerView.getCurrentIndex();
        } else {
            startIndex = 0;
        }
        attachAdManager(startIndex);

        boolean shouldInsert;
        if (adManager != null && this.pagerView != null) {
            shouldInsert = adManager.shouldInsertAd();
        } else {
            templateLog.info("tryCreateAndInsertAdPage: unable to init ads %t");
            shouldInsert = false;
        }

        if (shouldInsert && loadingFlag.compareAndSet(false, true)) {
            try {
                int max = groups.size();
                AdPage page = adManager.getAdPage(startIndex, max);
                if (page != null && page.ad.getPageIndex() <= max) {
                    int splitIndex = page.ad.getPageIndex();

                    FeedItem adItem = new FeedItem();
                    adItem.type = "image";
                    adItem.service = section.getService();

                    Group.AdGroup pageGroup = new Group.AdGroup(section, getBackupTemplate(), adItem, page);
                    SectionCoverView spaceView;
                    if (page.imageAsset != null) {
                        spaceView = new SectionCoverView(getActivity(), pageGroup, page.ad, isTopLevel);
                        AdImageItemTablet adView = (AdImageItemTablet) View.inflate(getActivity(), R.layout.ad_image_item_tablet, null);
                        Point dims = AdManager.getAdSize();
                        adView.mapTapRegions(page, dims.x, dims.y);
                        spaceView.addItemView(adView);
                        spaceView.hasCoverItem = true;
                    } else {
                        spaceView = null;
                    }

                    SectionPageList pagerView = this.pagerView;
                    if (pagerView != null && spaceView != null) {
                        // The group and page go in at the same index so the two lists stay
                        // aligned, then the scrubber count is updated.
                        addGroupAt(splitIndex, pageGroup);
                        spaceView.bindSection(section);
                        spaceView.applyItems();
                        pagerView.addPage(splitIndex, spaceView);
                        setScrubberCount(groups.size());
                    }
                }
            } finally {
                // The flag is given back even when building the ad page throws.
                loadingFlag.set(false);
            }
        }
    }

    /**
     * Main thread only. Walks from the end so removals do not shift indexes still to be visited,
     * dropping ad groups and cover-view pages, then resets the ad manager at the current page and
     * logs its impressions.
     */
    private void clearAdPages() {
        appState.checkMainThread("clearAdPagesAndReinitAds");
        SectionPageList sectionPages = getSectionPageList();
        if (sectionPages != null) {
            for (int groupIndex = groups.size() - 1; groupIndex >= 0; groupIndex--) {
                if (groups.get(groupIndex) instanceof Group.AdGroup) {
                    groups.remove(groupIndex);
                }
                if (sectionPages.getPageView(groupIndex) instanceof SectionCoverView) {
                    sectionPages.removePage(groupIndex);
                }
            }
        }

        if (adManager != null && pagerView != null) {
            int offset = pagerView.getCurrentIndex();
            adManager.reset(offset, 0);
            logPageImpressions(offset);
        }
    }

    /**
     * Looked up on first use and cached.
     */
    final GroupTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.getTemplate("Backup");
        }
        return backupTemplate;
    }

    @Override
    public final FLActionBar getActionBar() {
        SectionPageList sectionPageList = getSectionPageList();
        if (sectionPageList != null) {
            // The action bar is looked up on the page at the current index.
            View view = sectionPageList.getPageView(currentViewIndex);
            // Null when there is no view or no page at the current index.
            if (view != null) {
                return (FLActionBar) view.findViewById(R.id.navigation_action_bar);
            }
        }
        return null;
    }

    /**
     * A string tag opens as a URL; a feed item tag opens the status on phones with an activity,
     * and the social card of its referred item otherwise.
     */
    public final void onAttributionClicked(View view) {
        Object rawTag = view.getTag();
        if (rawTag != null) {
            if (rawTag instanceof String) {
                String domain = (String) view.getTag();
                if (domain != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(domain)));
                }
            } else if (rawTag instanceof FeedItem) {
                if (!FlipboardApplication.instance.isTablet() && getActivity() != null) {
                    LinkifyUtil.openStatus((FeedItem) rawTag, section, (FlipboardActivity) getActivity());
                } else {
                    LinkifyUtil.showSocialCard(view, section, ((FeedItem) rawTag).getReferredItem(), (FeedItem) rawTag);
                }
            }
        }
    }

    /**
     * Opens the pagebox as a pending section and tracks its click URL. pageboxList and pageboxGrid
     * styles are reported as "list" and "grid"; any other style is passed as it is.
     */
    public final void onPageboxClick(View v) {
        FeedItem pbFeedItem = (FeedItem) v.getTag();
        Section2 pagebox = new Section2(pbFeedItem.remoteId, pbFeedItem.title, null, null, false);
        appState.getUser().addPendingSection(pagebox);
        Bundle usageBundle = new Bundle();
        usageBundle.putString("source", "pagebox");
        usageBundle.putString("sectionGroupIdentifier", pbFeedItem.sectionGroupId);
        String type = pbFeedItem.presentationStyle != null && "pageboxList".equals(pbFeedItem.presentationStyle) ? "list"
                : pbFeedItem.presentationStyle != null && "pageboxGrid".equals(pbFeedItem.presentationStyle) ? "grid"
                : pbFeedItem.presentationStyle;
        usageBundle.putString("presentationStyle", type);
        if (pbFeedItem.sponsoredCampaign != null) {
            usageBundle.putString("sponsoredCampaign", pbFeedItem.sponsoredCampaign);
        }
        usageBundle.putString("originSectionIdentifier", section.getRemoteId());

        startActivity(pagebox.getLaunchIntent(getActivity(), usageBundle));
        AdManager.trackClick(pbFeedItem.clickUrl, null);
    }

    /**
     * Only when the section has a top item and the pager is on the first page.
     */
    public final PageHolder getTopPage() {
        return pagerView != null && section.hasTopItem() && pagerView.getCurrentIndex() == 0 ? pagerView.getPage(0) : null;
    }

    /**
     * Shows the contributors dialog only when the section has contributors.
     */
    public final void showContributors() {
        if (section.contributors != null && !section.contributors.isEmpty()) {
            EditContributorsDialog dialog = new EditContributorsDialog();
            dialog.setSection(section);
            dialog.setListener(new RefreshDialogListener(this));
            dialog.show(((FlipboardActivity) getActivity()).getSupportFragmentManager(), "edit_contributors");
        }
    }

    /**
     * The flag makes the fetch result count as the initial load, so a "no new items" toast can
     * appear. The progress is shown before the fetch starts, so that its result dismisses it.
     */
    private void refetchSection() {
        skipNextAdd = true;
        appState.getUser().sync();
        showFetchProgress();
        section.refresh(true, null, false, null);
    }

    /**
     * Shown only for an active activity with a fragment manager; the tag lets dismissFetchProgress
     * find it.
     */
    private void showFetchProgress() {
        FragmentManager fm = getFragmentManager();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && activity.isActive() && fm != null) {
            FLProgressDialog dialog = new FLProgressDialog();
            dialog.setMessageRes(R.string.retrieving_magazines);
            dialog.show(fm, "feed_fetch_progress");
        }
    }

    public final void refetch() {
        refetchSection();
    }

    /**
     * 0 when there is no pager.
     */
    public final int getCurrentPageIndex() {
        return pagerView != null ? pagerView.getCurrentIndex() : 0;
    }

    final void dismissFetchProgress() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            ActionBarHost dialog = (ActionBarHost) fm.findFragmentByTag("feed_fetch_progress");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Reuses one loading view and adds it to the pager only when it is not already attached.
     */
    private void showLoadingPage() {
        if (pagerView != null && !loadingShown) {
            if (loadingPage == null) {
                loadingPage = new EmptySectionView(pagerView.getContext(), isTopLevel);
                loadingPage.setLoading(launchedFromSamsung);
                loadingPage.bindSection(section);
            }
            loadingPage.showLoading();
            if (loadingPage.getParent() == null) {
                pagerView.addPage(loadingPage);
            }
            loadingShown = true;
        }
    }

    /**
     * Resets the pager's loading state even when there is no loading page to remove.
     */
    private void hideLoadingPage() {
        if (pagerView != null) {
            if (loadingPage != null && loadingPage.getParent() != null) {
                pagerView.removePageView(loadingPage);
            }
            ((TabletSectionView) pagerView).resetLoadingState();
            loadingShown = false;
        }
    }

    public final Section2 getSection() {
        return section;
    }

    /**
     * Logs impressions for the page at `index`: the page ad if it is a cover view, then the
     * pagebox items, the pagebox itself, and the page's items.
     */
    final void logPageImpressions(int index) {
        // Does nothing without an ad manager, a pager, or a group at the index; ads shown on cover
        // views are passed to the manager.
        if (adManager != null && groups.size() > index && pagerView != null) {
            View pageView = pagerView.getPageView(index);
            Ad pageAd = pageView instanceof SectionCoverView ? ((SectionCoverView) pageView).getAd() : null;
            adManager.onPageShown(index, pageAd);

            Group group = groups.get(index);
            if (group.feedGroup != null) {
                List<FeedItem> items = group.feedGroup.items;
                if (items != null) {
                    for (FeedItem groupItem : items) {
                        if (groupItem.impression != null) {
                            AdManager.trackEvent(groupItem.impression, AdEventType.IMPRESSION, null);
                        }
                    }
                }
                if (group.feedGroup.impression != null) {
                    AdManager.trackEvent(group.feedGroup.impression, AdEventType.IMPRESSION, null);
                }
            }
            if (group.items != null) {
                for (FeedItem groupItem : group.items) {
                    if (groupItem.impression != null) {
                        AdManager.trackEvent(groupItem.impression, AdEventType.IMPRESSION, null);
                    }
                }
            }
        }
    }

    /**
     * Returns the items that are displayed on the current page, or null if not applicable.
     */
    public final List<FeedItem> getCurrentPageItems() {
        if (pagerView != null && pagerView.getCurrentIndex() >= 0 && pagerView.getCurrentIndex() < groups.size()) {
            // Returns a copy, so the caller cannot change the group's own list.
            return new ArrayList<FeedItem>(groups.get(pagerView.getCurrentIndex()).items);
        } else {
            return null;
        }
    }

    /**
     * Fetches again only when the view exists and the section has no items.
     */
    public final void refetchIfEmpty() {
        if (pagerView != null && section != null && section.getItems().isEmpty()) {
            refetchSection();
        }
    }

    /**
     * True when any item already placed on a page is muted in this section.
     */
    public final boolean hasSavedItem() {
        for (Group g : groups) {
            for (FeedItem i : g.items) {
                if (FlipboardManager.instance.getUser().isItemMuted(i, section.getSectionId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With the interstitial setting on, createPageView draws this cover as the education or
     * interstitial page instead of the cover.
     */
    private Group createCoverGroup() {
        FeedItem coverItem = new FeedItem();
        coverItem.type = "synthetic-client-app-cover";
        Group group = new Group(section, getBackupTemplate(), coverItem, false);
        if (FlipboardManager.instance.getConfig().showInterstitial) {
            group.isInterstitial = true;
        }
        return group;
    }

    /**
     * Also stops the pull-to-refresh toast until enableTouch runs.
     */
    public final void disableTouch() {
        touchEnabled = false;
        if (pagerView != null) {
            AndroidUtil.setTouchEnabled(pagerView, false);
        }
    }

    public final void enableTouch() {
        touchEnabled = true;
        if (pagerView != null) {
            AndroidUtil.setTouchEnabled(pagerView, true);
        }
    }
}
