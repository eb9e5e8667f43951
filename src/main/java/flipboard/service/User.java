/*
 * Keeps one user's state on the client: sections, accounts, magazines, muted authors and the
 * user-state record that is synced with the server. Reads and writes go through services.withTable
 * tasks on the "userstate", "sections", "accounts" and "magazines" tables, and observers get
 * FlipboardEvent notifications. Local edits go through scheduleSyncAfterChange. It applies a
 * StateChange under syncLock, copies the user state plus every section except cover stories into
 * pendingUserState, and schedules a timer push. Server state flows the other way through
 * syncWithCallback and applyServerUserState, which set applyingUserSync so that merged edits are
 * not pushed back.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.AttributionSmall;
import flipboard.io.NetworkManager;
import flipboard.io.UsageTracker;
import flipboard.io.UserCache;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.StateSection;
import flipboard.model.UsageFeedItem;
import flipboard.model.UsageSection;
import flipboard.model.UsageSectionState;
import flipboard.util.Callback;
import flipboard.util.Log;
import flipboard.util.MagazineUtil;
import flipboard.util.Observable;
import flipboard.util.Observer;
import flipboard.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observers are notified with a FlipboardEvent and an optional payload. The class also listens to
 * shared preferences so that the "show_status_updates" flag stays current.
 */
public final class User extends Observable<User, FlipboardEvent, Object> implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Log log = Log.getLog("service");

    /**
     * "0" means signed out (isLoggedIn); setUid never accepts "0" and never changes a uid once it
     * is set.
     */
    public String uid;
    /**
     * A copy-on-write list, so the many for-each loops here run over a snapshot while sections are
     * removed. sortSections replaces the list object, so a reference taken earlier keeps the old
     * order.
     */
    public List<Section2> sections = new CopyOnWriteArrayList();
    public List<Section2> extraSections = new CopyOnWriteArrayList();
    /**
     * Sections not yet part of the user's list; findSection searches these first. A plain
     * ArrayList with no locking.
     */
    List<Section2> pendingSections = new ArrayList(5);
    /**
     * Null until loaded; getMagazines and findMagazine start a load when it is null.
     */
    List<Magazine> magazines;
    List<Magazine> contributorMagazines;
    /**
     * Attached to every section that insertSection adds.
     */
    final Observer<Section2, BuildState, Object> sectionListener;
    /**
     * Never removed by removeSectionInternal and never copied into pendingUserState; the
     * constructor creates it if loading did not supply one.
     */
    Section2 coverStories;
    /**
     * Keyed by "service:userId", as built in updateAccounts and hasAccountByKey.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap(30);
    UsageSectionState userState;
    /**
     * The state waiting to be pushed: a copy of userState with the current sections added, or null
     * when nothing is waiting.
     */
    UsageSectionState pendingUserState;
    /**
     * Set on each local edit that is queued for sync; reset to 0 when a server state is adopted.
     */
    long lastStateChangeTime;
    private final int pendingCount = 0;
    final FlipboardManager services = FlipboardManager.instance;
    /**
     * Guards pendingUserState and syncTimer, which are touched from the caller and from the timer.
     */
    Object syncLock = new Object();
    TimerTask syncTimer;
    /**
     * True while applyServerUserState rewrites sections, so that scheduleSyncAfterChange applies
     * those changes without queueing them for upload.
     */
    boolean applyingUserSync;
    /**
     * Last state passed to setSyncState; SYNC_STARTED blocks a second concurrent userSync.
     */
    private FlipboardEvent syncState;
    /**
     * 0 means no load has started; loadMagazines moves it from 0 to 2 atomically, so only the
     * first caller starts fetching.
     */
    AtomicInteger magazinesLoadState = new AtomicInteger();
    Section2 notificationsSection;
    public int unreadNotificationCount;
    /**
     * Compared against 600000 ms (10 minutes) in the constructor and in isRefreshDue.
     */
    long lastRefreshTime;
    /**
     * Compared against 120000 ms (2 minutes) in isAutoSyncDue.
     */
    private long lastAutoSyncTime;
    /**
     * Observers registered for the sync in flight; setSyncState detaches them all once the sync
     * succeeds or fails.
     */
    private ArrayList<Observer<User, FlipboardEvent, Object>> syncCallbacks = new ArrayList<>();
    private MagazineListener changeListener;
    /**
     * Mirrors the "show_status_updates" preference, default true; isItemMuted hides "status" items
     * when it is false.
     */
    private boolean showStatusUpdates;

    /**
     * Sends the state through the flap client; the callback carries the change time and the retry
     * flag so that the result can be matched to this push.
     */
    static void pushUserState(User user, UsageSectionState state, long changeTime, boolean retry) {
        FlipboardManager.instance.getFlap().updateUserState(user, state, new UserStateUpdateCallback(user, state, changeTime, retry));
    }

    /**
     * Static entry to the private setSyncState, so that observers and sync callbacks are handled
     * in one place.
     */
    static void updateSyncState(User user, FlipboardEvent state) {
        user.setSyncState(state);
    }

    /**
     * Applies a user state received from the server: drops local sections the server no longer
     * lists, adds the new ones and brings the section order in line with the server's.
     */
    static void applyServerUserState(User user, UsageSectionState state) {
        // Three outcomes: the same revision only rechecks sections that needed login; an older,
        // dirty server state keeps the local one; any other state replaces userState and is merged
        // into the sections.
        int currentRevision = user.getUserStateId();
        if (state.getRevision() == currentRevision) {
            user.updateSectionsForAccount(null);
        } else if (state.feedData.dirty && state.getRevision() < currentRevision) {
            user.userState.feedData.lastUpdated = state.feedData.lastUpdated;
        } else {
            user.userState = state;
            user.services.userStateChanged(user);
            user.lastStateChangeTime = 0L;
            user.refreshUserState();
            Set<String> remoteIds = new HashSet<>();
            for (StateSection stateSection : state.feedData.feedState.blocks) {
                remoteIds.add(stateSection.remoteid);
            }
            // An empty server block list would delete every synced section, so the merge is
            // skipped while userState stays replaced.
            if (remoteIds.size() == 0) {
                log.info("refusing to nuke all my sections on a user sync: %s", state);
            } else {
                user.applyingUserSync = true;
                FlipboardManager manager = FlipboardManager.instance;
                try {
                    // Walks backwards so that earlier indices stay valid after a removal.
                    for (int i = user.sections.size() - 1; i >= 0; i--) {
                        Section2 section = user.sections.get(i);
                        // A section is kept if it is local-only or the server lists it under
                        // either its remote id or its section id.
                        if (!section.isLocalOnly() && !remoteIds.contains(section.getRemoteId()) && !remoteIds.contains(section.getSectionId())) {
                            user.removeSectionInternal(section, false, false, null);
                        }
                    }
                    boolean needsTocBuild = false;
                    boolean positionsChanged = false;
                    // Server positions are 1-based and follow block order. Example: server [A,B],
                    // local [B,C]: C is removed, A is new at 1 and marked for refresh, B moves to
                    // 2, so the list is re-sorted and the TOC rebuilt.
                    int position = 1;
                    for (StateSection stateSection : state.feedData.feedState.blocks) {
                        Section2 newSection = new Section2(stateSection);
                        // insertSection returns the existing equal section if there is one, so an
                        // identity check against newSection tells whether the section was added.
                        Section2 section = user.insertSection(newSection, -1, false, false, null);
                        boolean isNew = section == newSection;
                        needsTocBuild |= isNew;
                        if (section.getPosition() != position) {
                            section.setPosition(position);
                            user.saveSection(section, false);
                            positionsChanged = true;
                        }
                        // A new section for a service that needs an account the user lacks is
                        // marked needsLogin instead of being loaded.
                        if (isNew && manager.requiresAccount(section.getRemoteId()) && !user.hasAccountForService(section.getRemoteId())) {
                            section.setNeedsLogin(true);
                        } else if (!isNew && section.needsLogin() && user.hasAccountForService(section.getRemoteId())) {
                            section.setNeedsLogin(false);
                            section.setNeedsRefresh(true);
                            needsTocBuild = true;
                        } else if (isNew) {
                            section.setNeedsRefresh(true);
                        }
                        position++;
                    }
                    if (positionsChanged) {
                        user.sortSections();
                        user.notifyObservers(FlipboardEvent.SECTIONS_CHANGED, user);
                    }
                    if (needsTocBuild) {
                        manager.rebuildToc(false);
                    }
                } finally {
                    user.applyingUserSync = false;
                }
            }
        }
    }

    /**
     * Always returns null.
     */
    static TimerTask clearSyncTimer(User user) {
        user.syncTimer = null;
        return null;
    }

    /**
     * Always returns null.
     */
    static UsageSectionState clearPendingUserState(User user) {
        user.pendingUserState = null;
        return null;
    }

    /**
     * The task fills the two lists passed to it; they are stored as the same objects, so anything
     * the task adds shows up in magazines and contributorMagazines.
     */
    static void loadMagazinesFromDatabase(User user) {
        ArrayList<Magazine> magazineList = new ArrayList<>();
        ArrayList<Magazine> contributorList = new ArrayList<>();
        user.services.withTable("magazines", false, new ReadMagazinesTask(user, contributorList, magazineList));
        user.magazines = magazineList;
        user.contributorMagazines = contributorList;
    }

    /**
     * Order matters: user state is loaded before the userstate init task, and accounts and
     * sections before cover stories are checked. refreshDue is true once 600000 ms have passed
     * since lastRefreshTime, and it is handed to both section tasks.
     */
    public User(String uid) {
        this.uid = uid;
        this.sectionListener = new SectionObserver(this);
        loadUserState();
        if (isLoggedIn()) {
            this.services.withTable("userstate", true, new UserStateInitTask(this));
            if (this.userState != null) {
                this.services.userStateChanged(this);
            }
        }
        this.services.withTable("accounts", true, new LoadAccountsTask(this));
        FlipboardManager.instance.runInBackground(new UserInitRunnable(this));
        List loadedSections = new ArrayList<>();
        FlipboardManager manager = FlipboardManager.instance;
        boolean refreshDue = System.currentTimeMillis() - this.lastRefreshTime >= 600000L;
        manager.withTable("sections", true, new LoadSectionsTask(this, loadedSections, refreshDue));
        // No cover stories section came from the sections table, so one is inserted without an
        // immediate update but flagged for refresh.
        if (this.coverStories == null) {
            this.coverStories = new Section2("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            addSectionAndSync(this.coverStories, false, null);
            this.coverStories.setNeedsRefresh(true);
        }
        manager.runInBackground(new SectionsLoadedRunnable(this, manager, loadedSections, refreshDue));
        SharedPreferences prefs = this.services.prefs;
        this.showStatusUpdates = prefs.getBoolean("show_status_updates", true);
        // Registers this user as a preference listener, so later changes to the status-updates
        // flag trigger onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // syncWithCallback only refuses to start while SYNC_STARTED, so either initial value lets
        // the first sync run.
        this.syncState = hasUserState() ? FlipboardEvent.SYNC_SUCCEEDED : FlipboardEvent.SYNC_FAILED;
        // The notifications section only exists when a "flipboard" account is present.
        if (!hasNoFlipboardAccount()) {
            initNotificationsSection();
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Refilters every section so that "status" items appear or disappear right away.
        if (key.equals("show_status_updates")) {
            this.showStatusUpdates = prefs.getBoolean("show_status_updates", true);
            refreshSectionViews();
        }
    }

    /**
     * Accepts a uid only while signed out. A mismatching uid after sign-in throws; the same uid is
     * ignored; "0" always throws.
     */
    public final void setUid(String newUid) {
        if (newUid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        } else if (isLoggedIn()) {
            if (!this.uid.equals(newUid)) {
                throw new IllegalArgumentException(StringUtil.format("warning new uid doesn't match existing: %s vs %s", newUid, this.uid));
            }
        } else {
            this.uid = newUid;
            // Section rows are moved to the new uid before the services learn of the user change
            // and before the user state is loaded and written back.
            this.services.withTable("sections", true, new UidChangeSectionsTask(this, newUid));
            this.services.updateUser(this);
            this.services.onUidChanged();
            loadUserState();
            refreshUserState();
            this.services.refreshAfterLogin();
            UserCache.instance.reset(FlipboardManager.instance.cacheDir);
            initNotificationsSection();
            subscribeNotifications();
        }
    }

    /**
     * Builds a fresh section each time and drops any earlier one; updateAccounts does this after
     * every account update.
     */
    private void initNotificationsSection() {
        this.notificationsSection = new Section2("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        this.notificationsSection.startLoading();
    }

    public final boolean hasNoFlipboardAccount() {
        return getAccountByService("flipboard") == null;
    }

    public final boolean isLoggedIn() {
        return !this.uid.equals("0");
    }

    /**
     * Null when signed out or without a "flipboard" account; otherwise the section is created on
     * first use.
     */
    public final Section2 getNotificationsSection() {
        if (!isLoggedIn() || hasNoFlipboardAccount()) {
            return null;
        }
        if (this.notificationsSection == null) {
            initNotificationsSection();
        }
        return this.notificationsSection;
    }

    public final void subscribeNotifications() {
        if (getNotificationsSection() != null) {
            // Subscribes only when getNotificationsSection returns a section.
            this.services.forService("flipboard", new NotificationsSubscriber(this));
        }
    }

    public final void clearUnreadNotifications() {
        // Observers are notified only when the count actually changes.
        if (this.unreadNotificationCount != 0) {
            this.unreadNotificationCount = 0;
            notifyObservers(FlipboardEvent.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    public final boolean hasUserState() {
        return this.userState != null;
    }

    /**
     * Linear scan of a concurrent map whose iteration order is not defined, so with several
     * accounts for one service any one of them may be returned.
     */
    public final Account getAccountByService(String service) {
        for (Account account : this.accounts.values()) {
            if (account.getService().equals(service)) {
                return account;
            }
        }
        return null;
    }

    public final boolean hasAccountForService(String service) {
        return getAccountByService(service) != null;
    }

    public final boolean hasAccountByKey(String service, String userid) {
        return this.accounts.get(service + ":" + userid) != null;
    }

    /**
     * Replaces the account set with the server's. Keys missing from both lists are removed, then
     * every listed account is added again. Example: local {a:1, b:2}, server lists a:1, so b:2 is
     * removed and a:1 re-added. A null list counts as empty, so two nulls remove every account.
     */
    public final void updateAccounts(List<UsageSection> accountList, List<UsageSection> magazineAccounts) {
        Set<String> newUserIds = new HashSet<>(30);
        if (accountList != null) {
            for (UsageSection account : accountList) {
                newUserIds.add(account.service + ":" + account.userId);
            }
        }
        if (magazineAccounts != null) {
            for (UsageSection magazineAccount : magazineAccounts) {
                newUserIds.add(magazineAccount.service + ":" + magazineAccount.userId);
            }
        }
        List<Account> deletedAccounts = new ArrayList<>(this.accounts.size());
        for (Map.Entry<String, Account> e : this.accounts.entrySet()) {
            if (!newUserIds.contains(e.getKey())) {
                deletedAccounts.add(e.getValue());
            }
        }
        removeAccounts(deletedAccounts);
        if (accountList != null) {
            for (UsageSection account : accountList) {
                addAccount(new Account(account));
            }
        }
        if (magazineAccounts != null) {
            for (UsageSection magazineAccount : magazineAccounts) {
                // Magazine accounts are built with the extra true flag, unlike the plain accounts
                // above.
                addAccount(new Account(magazineAccount, true));
            }
        }
        initNotificationsSection();
        subscribeNotifications();
    }

    /**
     * Matches on remote id or alternate id; pending sections win over user sections with the same
     * id.
     */
    public final Section2 findSection(String id) {
        if (id == null) {
            return null;
        }
        for (Section2 section : this.pendingSections) {
            if (id.equals(section.getRemoteId()) || id.equals(section.getAlternateId())) {
                return section;
            }
        }
        for (Section2 section : this.sections) {
            if (id.equals(section.getRemoteId()) || id.equals(section.getAlternateId())) {
                return section;
            }
        }
        return null;
    }

    public final void addAccount(Account account) {
        this.services.withTable("accounts", true, new AddAccountTask(this, account));
    }

    public final void removeAccounts(List<Account> list) {
        this.services.withTable("accounts", true, new RemoveAccountsTask(this, list));
    }

    /**
     * Only sections whose isServiceSection is true are passed on, first user sections and then
     * pending ones.
     */
    private void forEachSectionOfService(String service, Callback<Section2> callback) {
        for (Section2 section : this.sections) {
            if (section.isServiceSection() && service.equals(section.getService())) {
                callback.onResult(section);
            }
        }
        for (Section2 section : this.pendingSections) {
            if (section.isServiceSection() && service.equals(section.getService())) {
                callback.onResult(section);
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, so pendingSections is not changed while
     * it is being iterated. Pending matches are simply dropped; user sections go through
     * deleteSection, which queues a sync.
     */
    public final void removeSectionsForService(String service) {
        List<Section2> userSections = new ArrayList<>();
        List<Section2> pending = new ArrayList<>();
        forEachSectionOfService(service, new ServiceSectionCollector(this, pending, userSections));
        for (Section2 section : pending) {
            this.pendingSections.remove(section);
        }
        for (Section2 section : userSections) {
            deleteSection(section);
        }
    }

    public final boolean containsSection(Section2 section) {
        return this.sections.contains(section) || this.pendingSections.contains(section);
    }

    /**
     * before is a revision read earlier; a sync starts if it changed or if there is no user state
     * at all.
     */
    public final void syncIfUserChanged(int before) {
        if (this.userState == null || before != this.userState.getRevision()) {
            syncWithCallback(null);
        }
    }

    /**
     * Applies the given change under the sync lock and, if it was a user edit, schedules
     * pushing the resulting user state to the server.
     */
    public final void scheduleSyncAfterChange(StateChange change) {
        synchronized (this.syncLock) {
            // A null change counts as a user edit; otherwise apply() performs the change and says
            // whether it should be synced.
            boolean isUserEdit = change == null || change.apply();
            if (!isLoggedIn()) {
                return;
            }
            // From here on, returning early leaves the change applied locally but unsynced.
            if (this.applyingUserSync || !isUserEdit) {
                return;
            }
            // A list of one section or fewer is never pushed, so the server copy is not
            // overwritten with an almost empty list.
            if (this.sections.size() <= 1) {
                log.info("not sync'ng after state change: there's only %d sections on client!", Integer.valueOf(this.sections.size()));
                return;
            }
            this.pendingUserState = new UsageSectionState(this.userState);
            this.lastStateChangeTime = System.currentTimeMillis();
            for (Section2 section : this.sections) {
                if (section != this.coverStories) {
                    this.pendingUserState.addSection(section.toStateSection());
                }
            }
            // Offline: pendingUserState is kept but no timer is set; scheduleSyncSoon can push it
            // later.
            if (!NetworkManager.instance.isOnline()) {
                return;
            }
            // Each edit cancels and restarts the timer, so a burst of edits within 5000 ms ends in
            // one push.
            scheduleDelayedSync(5000);
        }
        // Reached only when a push was scheduled, and run outside the lock.
        this.services.withTable("userstate", true, new PendingStateWriteTask(this));
    }

    /**
     * Pushes within 100 ms, but only when a pending state exists.
     */
    public final void scheduleSyncSoon() {
        if (this.pendingUserState != null) {
            scheduleDelayedSync(100);
        }
    }

    /**
     * Cancels any running timer first. With no pending state the timer is only cancelled, not
     * rescheduled.
     */
    private void scheduleDelayedSync(long delayMs) {
        synchronized (this.syncLock) {
            if (this.syncTimer != null) {
                this.syncTimer.cancel();
            }
            if (this.pendingUserState != null) {
                this.syncTimer = new SyncTimerTask(this);
                this.services.timer.schedule(this.syncTimer, delayMs);
            }
        }
    }

    public final void sync() {
        syncWithCallback(null);
    }

    /**
     * The callback also becomes an observer so that it hears sync events. It stays registered
     * until the sync succeeds or fails, and a callback added while a sync runs gets that sync's
     * result.
     */
    public final void syncWithCallback(Observer<User, FlipboardEvent, Object> callback) {
        boolean inProgress = true;
        FlapClient flap = FlipboardManager.instance.getFlap();
        if (callback != null) {
            synchronized (this.syncCallbacks) {
                this.syncCallbacks.add(callback);
                addObserver(callback);
            }
        }
        // Signed out: SYNC_FAILED fires at once, which also detaches the callback just added.
        if (!isLoggedIn()) {
            setSyncState(FlipboardEvent.SYNC_FAILED);
            return;
        }
        if (this.syncState != FlipboardEvent.SYNC_STARTED) {
            inProgress = false;
        }
        if (inProgress) {
            return;
        }
        setSyncState(FlipboardEvent.SYNC_STARTED);
        // -1 is sent as the revision when there is no local user state.
        flap.userSync(this, this.userState == null ? -1 : this.userState.getRevision(), new UserSyncCallback(this));
    }

    public final void saveUserState() {
        this.services.runInBackground(new SaveUserStateRunnable(this));
    }

    /**
     * Does nothing offline or while a TOC build runs; sections still needing login are not
     * flagged.
     */
    public final void refreshSections(boolean showProgress) {
        if (NetworkManager.instance.isOnline() && !this.services.isBuildingToc()) {
            for (Section2 section : this.sections) {
                if (!section.needsLogin()) {
                    section.setNeedsRefresh(true);
                }
            }
            markRefreshed();
            this.services.rebuildToc(showProgress);
        }
    }

    /**
     * Rebuilds only the cover stories section, and returns true only when that build was started.
     */
    public final boolean refreshIfStale(long ageMs) {
        boolean builtToc = false;
        long now = System.currentTimeMillis();
        // All four checks must pass: the refresh is stale, the network is online and not on
        // demand, and no TOC build runs.
        if (now - this.lastRefreshTime >= ageMs && NetworkManager.instance.isOnline()
                && !this.services.isBuildingToc() && !NetworkManager.instance.isOnDemand()) {
            TocBuildTask task = this.services.getFlap().buildToc(this, false, true);
            task.add(this.coverStories);
            task.start();
            markRefreshed();
            builtToc = true;
        }
        return builtToc;
    }

    public final boolean isRefreshDue(long now) {
        return hasUserState() && !NetworkManager.instance.isOnDemand() && now - this.lastRefreshTime >= 600000L;
    }

    public final void markRefreshed() {
        this.lastRefreshTime = System.currentTimeMillis();
        this.services.withTable("userstate", true, new RefreshTimeWriteTask(this));
    }

    /**
     * True when a user state exists, the network is not on demand, and at least 120000 ms have
     * passed since the last auto sync.
     */
    public final boolean isAutoSyncDue(long now) {
        return hasUserState() && !NetworkManager.instance.isOnDemand() && now - this.lastAutoSyncTime >= 120000L;
    }

    public final void syncThenRun(Runnable callback) {
        // Stamped before the request, so isAutoSyncDue stays false for 2 minutes even if this sync
        // fails.
        this.lastAutoSyncTime = System.currentTimeMillis();
        this.services.getFlap().autoSync(this, getUserStateId(), new AutoSyncCallback(this, callback));
    }

    /**
     * Observers are notified before the sync callbacks are detached, so each callback still
     * receives the final event.
     */
    private void setSyncState(FlipboardEvent state) {
        this.syncState = state;
        notifyObservers(state, null);
        switch (state) {
            case SYNC_SUCCEEDED:
            case SYNC_FAILED:
                synchronized (this.syncCallbacks) {
                    for (Observer<User, FlipboardEvent, Object> callback : this.syncCallbacks) {
                        removeObserver(callback);
                    }
                    this.syncCallbacks.clear();
                    break;
                }
            default:
                return;
        }
    }

    private void loadUserState() {
        if (isLoggedIn()) {
            this.services.withTable("userstate", true, new LoadUserStateTask(this));
        }
    }

    final void refreshUserState() {
        if (isLoggedIn()) {
            this.services.withTable("userstate", true, new UserStateWriteTask(this));
        }
    }

    /**
     * -1 when no user state is loaded, matching the revision sent by syncWithCallback.
     */
    final int getUserStateId() {
        return this.userState == null ? -1 : this.userState.getRevision();
    }

    /**
     * With a null account, sections needing login are unblocked wherever a matching account now
     * exists. With an account, every service section of that service is refreshed. The TOC is
     * rebuilt only if a section changed.
     */
    final void updateSectionsForAccount(Account account) {
        boolean modified = false;
        for (Section2 section : this.sections) {
            if (account == null) {
                if (section.needsLogin() && hasAccountForService(section.getService())) {
                    section.setNeedsLogin(false);
                    section.setNeedsRefresh(true);
                    modified = true;
                }
            } else if (section.isServiceSection() && section.getService().equals(account.getService())) {
                section.setNeedsRefresh(true);
                modified = true;
            }
        }
        if (modified) {
            this.services.rebuildToc(false);
        }
    }

    /**
     * The first section with a given remote id is kept and later ones are deleted; the loop runs
     * over a snapshot, so the deletions do not disturb it.
     */
    public final void removeDuplicateSections() {
        Set<String> uniqueSections = new HashSet<>();
        for (Section2 section : this.sections) {
            if (!uniqueSections.add(section.getRemoteId())) {
                deleteSection(section);
            }
        }
    }

    /**
     * Lists of zero or one section are left alone.
     */
    final void sortSections() {
        int sectionCount = this.sections.size();
        if (sectionCount > 1) {
            Section2[] array = new Section2[sectionCount];
            this.sections.toArray(array);
            Arrays.sort(array, new SectionPositionComparator(this));
            this.sections = new CopyOnWriteArrayList(array);
        }
    }

    public final Section2 getCoverStories() {
        return this.coverStories;
    }

    public final List<Section2> getVisibleSections() {
        List<Section2> visible = new ArrayList<>();
        for (Section2 section : this.sections) {
            if (!section.isHidden()) {
                visible.add(section);
            }
        }
        return visible;
    }

    /**
     * The section the app opens on: the first visible section, or null.
     */
    public final Section2 getTocSection() {
        List<Section2> visible = getVisibleSections();
        return visible.isEmpty() ? null : visible.get(0);
    }

    public final void loadSectionItems(Section2 section) {
        // Only loads when the section has no item list yet.
        if (section.getItems() == null) {
            long startTime = System.currentTimeMillis();
            this.services.withTable("sections", true, new LoadSectionItemsTask(this, section, startTime));
            // If the table had nothing, an empty list is set so that later calls do not query the
            // table again.
            if (section.getItems() == null) {
                section.setItems(new ArrayList(0));
            }
        }
    }

    public final void addPendingSection(Section2 section) {
        this.pendingSections.add(section);
    }

    public final void clearPendingSections() {
        this.pendingSections.clear();
    }

    /**
     * foundIndex is where the matching section sat; with no match it ends at sections.size().
     * Example: [A,B,C] with a match on B removes B and inserts the new section at 1.
     */
    public final Section2 replaceSection(Section2 newSection, String coverFeedId) {
        int foundIndex = 0;
        Section2 oldSection;
        Iterator<Section2> it = this.sections.iterator();
        while (true) {
            if (!it.hasNext()) {
                oldSection = null;
                break;
            }
            oldSection = it.next();
            if (oldSection.isSameSection(newSection)) {
                break;
            }
            foundIndex++;
        }
        if (oldSection != null) {
            removeSectionInternal(oldSection, false, true, coverFeedId);
        }
        return insertSection(newSection, foundIndex, true, true, coverFeedId);
    }

    /**
     * Acts as a toggle: an existing user section is deleted, otherwise a new section is added.
     * Returns true only when it added one.
     */
    public final boolean addSection(String defaultFeedId, String sectionTitle, String service, String sourceFeedId, boolean useDefaultSection, String fromTag) {
        boolean backgroundInit = false;
        Section2 section = findSection(defaultFeedId);
        if (section == null || !section.isUserSection()) {
            backgroundInit = true;
            addSectionAndSync(new Section2(defaultFeedId, sectionTitle, service, sourceFeedId, useDefaultSection), true, fromTag);
        } else {
            deleteSection(section);
        }
        return backgroundInit;
    }

    public final Section2 addSectionAndSync(Section2 section, boolean updateAndInit, String fromTag) {
        return insertSection(section, -1, true, updateAndInit, fromTag);
    }

    /**
     * Clears the section's state before adding it, and it is added with an update.
     */
    public final Section2 addSectionWithUpdate(Section2 section, String fromTag) {
        if (section != null) {
            section.resetState();
        }
        return addSectionAndSync(section, true, fromTag);
    }

    /**
     * Duplicates are resolved by isSameSection and return the existing instance, which
     * applyServerUserState relies on. A position of -1 comes from addSectionAndSync.
     */
    final Section2 insertSection(Section2 section, int position, boolean scheduleSync, boolean updateAndInit, String fromTag) {
        for (Section2 existing : this.sections) {
            if (existing.isSameSection(section)) {
                return existing;
            }
        }
        scheduleSyncAfterChange(new InsertSectionChange(this, section, position));
        // Read before the table task runs; when items were present, the section is marked clean
        // afterwards.
        final boolean hasData = section.getItems() != null && section.getItems().size() > 0;
        this.services.withTable("sections", true, new InsertSectionTask(this, section, hasData, updateAndInit, fromTag));
        section.addObserver(this.sectionListener);
        // With scheduleSync, the whole current list is passed to removeSections, which runs a
        // SectionListChange and notifies SECTIONS_CHANGED.
        if (scheduleSync) {
            removeSections(this.sections, true);
        } else {
            notifyObservers(FlipboardEvent.SECTIONS_CHANGED, null);
        }
        if (hasData) {
            section.setDirty(false);
        }
        return section;
    }

    public final void removeAllSections() {
        // Walks backwards by index; cover stories survive because removeSectionInternal skips
        // them.
        for (int i = this.sections.size() - 1; i >= 0; i--) {
            deleteSection(this.sections.get(i));
        }
    }

    /**
     * owns marks the section clean after the save task is queued.
     */
    public final void saveSection(Section2 section, boolean owns) {
        long now = System.currentTimeMillis();
        this.services.withTable("sections", true, new SaveSectionTask(this, owns, section, now));
        if (owns) {
            section.setDirty(false);
        }
    }

    /**
     * Works on a copy so that the loop's indices stay stable. Example with maxItems 10: a group of
     * 4 counts 4 and is kept, the next singles count 5 to 9 and are kept, and the one reaching 10
     * is dropped. Returns null with no items or when writing fails.
     */
    static byte[] serializeSectionItems(Section2 section) {
        if (section.getItems() == null) {
            return null;
        }
        List<FeedItem> items = new ArrayList<>(section.getItems());
        List<FeedItem> visibleItems = new ArrayList<>();
        int maxItems = FlipboardManager.instance.getConfig().maxItemsToSave;
        int itemCount = 0;
        int i = 0;
        // Groups count with all of their items against the limit
        while (itemCount < maxItems && i < items.size()) {
            FeedItem item = items.get(i);
            if (item.isGroup()) {
                itemCount += item.items != null ? item.items.size() : 1;
            } else {
                itemCount++;
            }
            if (itemCount < maxItems) {
                visibleItems.add(item);
            }
            i++;
        }
        try {
            return ItemArchiveWriter.toBytes(visibleItems);
        } catch (IOException ex) {
            Log.main.warning("CANNOT SERIALIZE section items: %s %-E", section, ex);
            return null;
        }
    }

    /**
     * Negative counts are left alone when incrementing. If either count is 0 nothing is posted and
     * false is returned. Example: (0, -1, true) becomes (1, -1) and is posted.
     */
    public final boolean updateItemCounts(int itemCount, int itemsSinceRead, boolean increment) {
        if (increment) {
            if (itemCount >= 0) {
                itemCount++;
            }
            if (itemsSinceRead >= 0) {
                itemsSinceRead++;
            }
        }
        if (itemCount == 0 || itemsSinceRead == 0) {
            return false;
        }
        FlipboardManager.instance.runInBackground(new ItemCountsRunnable(this, itemCount, itemsSinceRead));
        return true;
    }

    /**
     * The change fills removed with the sections it took out. Their cleanup runs 1000 ms later;
     * with nothing removed, observers are told only when saveAccounts is true.
     */
    public final void removeSections(List<Section2> sectionList, boolean saveAccounts) {
        if (sectionList.size() != 0) {
            List<Section2> removed = new ArrayList<>();
            scheduleSyncAfterChange(new SectionListChange(this, sectionList, removed));
            if (removed.size() > 0) {
                notifyObservers(FlipboardEvent.SECTIONS_CHANGED, null);
                this.services.postDelayed(1000, new SectionCleanupRunnable(this, removed));
            } else if (saveAccounts) {
                notifyObservers(FlipboardEvent.SECTIONS_CHANGED, null);
            }
        }
    }

    public final boolean removeSection(Section2 section) {
        return removeSectionAndReset(section);
    }

    /**
     * The state is reset even if the section was not in the list.
     */
    public final boolean removeSectionAndReset(Section2 section) {
        boolean updateMagazines = deleteSection(section);
        section.resetState();
        return updateMagazines;
    }

    public final boolean deleteSection(Section2 section) {
        return removeSectionInternal(section, true, true, null);
    }

    public final boolean deleteSectionById(String remoteid) {
        Section2 section = findSection(remoteid);
        return section != null ? removeSectionInternal(section, true, true, null) : false;
    }

    /**
     * Only acts when the magazine is in the loaded list. The change listener runs before observers
     * are notified.
     */
    public final boolean deleteMagazine(String id) {
        Magazine magazine = getMagazineById(id);
        boolean deleted = false;
        if (magazine != null) {
            if (this.magazines != null) {
                int index = this.magazines.indexOf(magazine);
                if (index >= 0) {
                    this.magazines.remove(index);
                    if (this.changeListener != null) {
                        this.changeListener.onMagazinesChanged();
                    }
                    notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
                    deleted = true;
                } else {
                    log.warning("failed to find magazine for deleting: %s", magazine.remoteid);
                }
            }
        }
        return deleted;
    }

    /**
     * Replaces in place by remoteid, keeping the position. Observers are notified even when no
     * match is found; magazines must already be loaded.
     */
    public final void updateMagazine(Magazine magazine) {
        for (int i = 0; i < this.magazines.size(); i++) {
            if (this.magazines.get(i).remoteid.equals(magazine.remoteid)) {
                this.magazines.remove(i);
                this.magazines.add(i, magazine);
                break;
            }
        }
        notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
    }

    public final void updateMagazineAndSave(Magazine magazine, ResultCallback callback) {
        updateMagazine(magazine);
        this.services.saveMagazine(this, magazine, callback);
    }

    /**
     * Also deletes the magazine's section by its sectionId. Observers and the listener are
     * notified whether or not the magazine was found.
     */
    public final void removeMagazine(String remoteId) {
        Magazine magazine = getMagazineById(remoteId);
        if (magazine != null) {
            this.magazines.remove(magazine);
            deleteSectionById(magazine.sectionId);
        }
        notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
        if (this.changeListener != null) {
            this.changeListener.onMagazinesChanged();
        }
    }

    /**
     * New magazines go first; ignored while the list is not loaded.
     */
    public final void addMagazine(Magazine magazine) {
        if (this.magazines != null) {
            this.magazines.add(0, magazine);
            notifyObservers(FlipboardEvent.MAGAZINES_CHANGED, null);
        }
    }

    public final Magazine getMagazineById(String remoteId) {
        if (this.magazines == null) {
            return null;
        }
        for (Magazine magazine : this.magazines) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Returns true only when the section was in sections. Cover stories are never removed, and a
     * pending copy is removed even if the main list lacks it.
     */
    final boolean removeSectionInternal(Section2 section, boolean scheduleSync, boolean removeFromView, String fromTag) {
        boolean updated = false;
        if (!(section == this.coverStories)) {
            if (this.pendingSections.contains(section)) {
                this.pendingSections.remove(section);
            }
            int remoteIndex = this.sections.indexOf(section);
            if (remoteIndex < 0) {
                log.warning("failed to find section for deleting: %s", section.getSectionId());
            } else {
                scheduleSyncAfterChange(new RemoveSectionChange(this, remoteIndex, section, removeFromView, fromTag));
                this.services.withTable("sections", true, new DeleteSectionTask(this, section));
                if (scheduleSync) {
                    removeSections(this.sections, true);
                } else {
                    notifyObservers(FlipboardEvent.SECTIONS_CHANGED, null);
                }
                // Recorded for hasRemovedSection.
                this.services.prefs.edit().putBoolean("user_has_removed_section", true).apply();
                updated = true;
            }
        }
        return updated;
    }

    /**
     * The item's service goes into sectionId. The elapsed time since the start of this call is
     * sent to UsageTracker together with the author.
     */
    public final void muteAuthor(FeedItem feedItem, Section2 parentSection) {
        long now = System.currentTimeMillis();
        String parentSectionId = parentSection != null ? String.valueOf(parentSection.getSectionId()) : null;
        UsageFeedItem author = new UsageFeedItem();
        author.sectionId = feedItem.service;
        author.id = feedItem.authorUsername;
        author.title = AttributionSmall.getItemTitle(feedItem);
        author.url = feedItem.authorURL;
        muteAuthors(Collections.singletonList(author), parentSectionId);
        UsageTracker.track("mute", System.currentTimeMillis() - now, parentSection, feedItem, author);
        notifyObservers(FlipboardEvent.MUTED_AUTHORS_CHANGED, null);
    }

    public final void muteAuthors(List<UsageFeedItem> authors, String fromSectionId) {
        // Applied through the sync path, then every section is refiltered so that the muted items
        // disappear.
        scheduleSyncAfterChange(new MuteAuthorsChange(this, authors, fromSectionId));
        refreshSectionViews();
    }

    public final void unmuteAuthors(List<UsageFeedItem> authors, String fromSectionId) {
        scheduleSyncAfterChange(new UnmuteAuthorsChange(this, authors, fromSectionId));
        refreshSectionViews();
        notifyObservers(FlipboardEvent.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * Hidden "status" items are checked before the user state, so they stay hidden even without
     * one. The item, its primary item and its referred item are each checked for a muted author or
     * source domain.
     */
    public final boolean isItemMuted(FeedItem item, String section) {
        if (!this.showStatusUpdates && item.type.equals("status")) {
            return true;
        }
        if (this.userState == null) {
            return false;
        }
        for (FeedItem current : new FeedItem[]{item, item.getPrimaryItem(), item.getReferredItem()}) {
            UsageFeedItem author = new UsageFeedItem();
            author.sectionId = current.service;
            author.id = current.authorUsername;
            author.title = current.authorDisplayName;
            author.url = current.authorURL;
            if (this.userState.isAuthorMuted(author, section)) {
                return true;
            }
            if (current.sourceDomain != null && this.userState.isSourceMuted(current.sourceDomain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mutes the item's source domain; items without one are left as they are.
     */
    public final void muteItemAuthor(FeedItem item) {
        if (item.sourceDomain != null) {
            scheduleSyncAfterChange(new MuteSourceChange(this, item.sourceDomain));
            refreshSectionViews();
        }
    }

    public static void addItemToSection(FeedItem item, Section2 section) {
        section.addItem(item);
    }

    /**
     * Refilters every section against the current mute and status settings.
     */
    private void refreshSectionViews() {
        for (Section2 section : this.sections) {
            section.refilterItems();
        }
    }

    public final UsageSectionState copyUserState() {
        return new UsageSectionState(this.userState);
    }

    /**
     * Returns the account service of the first service info, in getServiceInfos order, that has an
     * account; null without a user state.
     */
    public final String getActiveServiceName() {
        if (this.userState == null) {
            return null;
        }
        for (FeedInfo nextService : this.services.getServiceInfos()) {
            Account account = getAccountByService(nextService.id);
            if (account != null) {
                return account.getService();
            }
        }
        return null;
    }

    public final List<String> getSectionIdsList() {
        // Returns the state's hiddenTags list itself, so changes to it reach the state.
        return this.userState != null ? this.userState.feedData.feedState.hiddenTags : null;
    }

    public final void setMutedAuthors(List<String> mutedAuthors) {
        // Null or empty lists are ignored.
        if (mutedAuthors != null && !mutedAuthors.isEmpty()) {
            scheduleSyncAfterChange(new MutedAuthorsChange(this, mutedAuthors));
        }
    }

    /**
     * Only primary accounts of other services are removed. They are collected first so the account
     * map is not changed while it is iterated.
     */
    public final void removeOtherAccounts(String service) {
        List<Account> otherAccounts = new ArrayList<>();
        for (Map.Entry<String, Account> e : this.accounts.entrySet()) {
            Account account = e.getValue();
            if (account.isPrimary() && !account.getService().equals(service)) {
                otherAccounts.add(e.getValue());
            }
        }
        for (Account account : otherAccounts) {
            this.services.removeAccountForService(account.getService());
        }
    }

    /**
     * Null unless the service is paywalled with subscriptions enabled. isUS picks the Tablet
     * footer and otherwise the Phone one. An account without a subscription gets the subscribe
     * footer, one without full access the upgrade footer, and full access gets null. Without an
     * account, a fixed sign-in block is used when isKindleFire is set, otherwise the sign-in
     * footer.
     */
    public final String getArticleFooterHtml(String serviceName) {
        String footerHtml = null;
        FeedInfo serviceInfo = FlipboardManager.instance.getServiceInfo(serviceName);
        if (serviceInfo.paywalled && serviceInfo.subscriptionEnabled) {
            boolean isUS = FlipboardApplication.instance.isUS();
            Account account = getAccountByService(serviceInfo.id.toString());
            // True when subscription footers are on and the user has either no account or a
            // premium profile.
            boolean subscribed = FlipboardManager.showSubscriptionFooters && (account == null || account.getProfile().premium);
            if (account != null) {
                if (!account.hasSubscription()) {
                    if (isUS) {
                        footerHtml = serviceInfo.subscribeFooterTablet(subscribed);
                        return footerHtml;
                    }
                    footerHtml = serviceInfo.subscribeFooterPhone(subscribed);
                    return footerHtml;
                } else if (!account.hasFullAccess()) {
                    if (isUS) {
                        footerHtml = serviceInfo.upgradeFooterTablet(subscribed);
                    } else {
                        footerHtml = serviceInfo.upgradeFooterPhone(subscribed);
                    }
                }
            } else if (FlipboardManager.isKindleFire) {
                footerHtml = StringUtil.format("<div class='fl-signin-callout ipad case1'><div class='message1'><strong>Sign in with your NYTimes.com subscription account</strong> for full access to <span class='no-break'>The New York Times</span>.</div><a class='fl-signin-button fl-button' href='flipboard://showSignIn?service=nytimes&from=flipmagEndOfArticleHTML'>Sign In to The New York Times</a><div class='message2'>Not a subscriber? <a href='flipboard://openUrl?url=%s'>Download the NYTimes for Kindle Fire</a> to subscribe via Amazon Appstore.</div></div>", FlipboardManager.instance.getConfig().nytimesKindleUrl);
            } else if (isUS) {
                footerHtml = serviceInfo.signInFooterTablet(subscribed);
            } else {
                footerHtml = serviceInfo.signInFooterPhone(subscribed);
            }
        }
        return footerHtml;
    }

    /**
     * Null when not paywalled or subscriptions are disabled; a missing account counts as
     * "needsSubscription".
     */
    public final String getSubscriptionStatus(String serviceName) {
        String subscriptionStatus = null;
        FeedInfo serviceInfo = FlipboardManager.instance.getServiceInfo(serviceName);
        if (serviceInfo.paywalled) {
            if (!serviceInfo.subscriptionEnabled) {
                subscriptionStatus = null;
            } else {
                Account account = getAccountByService(serviceInfo.id);
                if (account != null) {
                    if (!account.hasSubscription()) {
                        subscriptionStatus = "needsSubscription";
                    } else if (!account.hasFullAccess()) {
                        subscriptionStatus = "needsUpgrade";
                    } else {
                        subscriptionStatus = "subscribed";
                    }
                } else {
                    subscriptionStatus = "needsSubscription";
                }
            }
        }
        return subscriptionStatus;
    }

    public final boolean isEmptyAnonymousUser() {
        // True when signed out and the list is empty or its first section is hidden.
        return !isLoggedIn() && (this.sections.isEmpty() || this.sections.get(0).isHidden());
    }

    public final void trimSectionItems() {
        for (Section2 section : this.sections) {
            // Only sections with more than two filtered items lose their first raw item.
            if (section.getFilteredItems().size() > 2) {
                section.getItems().remove(0);
                // Delays are spread between 1000 and 1999 ms, so the sections are not trimmed all
                // at once.
                this.services.postDelayed(((int) (Math.random() * 1000.0d)) + 1000, new TrimSectionRunnable(this, section));
            }
        }
    }

    public final void clearSectionItems() {
        // One empty list instance is shared by all sections and saved as owned.
        List<FeedItem> empty = new ArrayList<>(0);
        for (Section2 section : this.sections) {
            section.setTopItem(null);
            section.setItems(empty);
            saveSection(section, true);
        }
    }

    /**
     * Starts loading only the first section that is not loaded yet.
     */
    public final void loadFirstEmptySection() {
        Iterator<Section2> it = this.sections.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Section2 section = it.next();
            if (!section.isLoaded()) {
                section.load(true);
                break;
            }
        }
    }

    public final List<Magazine> getMagazines() {
        // Starts a load and returns an immutable empty list meanwhile; when signed out the field
        // is returned as is, which may be null.
        if (this.magazines == null && isLoggedInNullSafe()) {
            loadMagazines();
            return Collections.EMPTY_LIST;
        }
        return this.magazines;
    }

    public final List<Magazine> getContributorMagazines() {
        return this.contributorMagazines;
    }

    /**
     * Always a new list, own magazines before contributor ones; empty when neither is loaded.
     */
    public final List<Magazine> getAllMagazines() {
        List<Magazine> allMagazines = new ArrayList<>();
        if (this.magazines != null) {
            allMagazines.addAll(this.magazines);
        }
        if (this.contributorMagazines != null) {
            allMagazines.addAll(this.contributorMagazines);
        }
        return allMagazines;
    }

    /**
     * While magazines are not loaded it starts a load and returns null.
     */
    public final Magazine findMagazine(String remoteId) {
        if (this.magazines != null) {
            for (Magazine magazine : this.magazines) {
                if (magazine.remoteid.equals(remoteId)) {
                    return magazine;
                }
            }
        } else {
            loadMagazines();
        }
        return null;
    }

    public final void setMagazines(List<Magazine> magazineList) {
        if (magazineList != null) {
            this.magazines = magazineList;
        }
    }

    public final void loadMagazines() {
        // Both fetches start only on the 0 to 2 transition, each with its own callback.
        if (isLoggedInNullSafe() && this.magazinesLoadState.compareAndSet(0, 2)) {
            this.services.fetchMagazines(false, new MagazineLoadCallback(this));
            this.services.fetchMagazines(true, new MagazineRefreshCallback(this));
        }
    }

    public final void saveMagazines(List<Magazine> magazineList, boolean saveTime) {
        FlipboardManager.instance.withTable("magazines", true, new SaveMagazinesTask(this, saveTime, magazineList));
    }

    public final JsonObject getUserInfo() {
        return this.userState == null ? null : this.userState.getUserInfo();
    }

    public final void setUserInfo(JsonObject userInfo) {
        scheduleSyncAfterChange(new UserInfoChange(this, userInfo));
    }

    public final void updateUserSession(String userSession) {
        scheduleSyncAfterChange(new UserSessionChange(this, userSession));
    }

    public final boolean isLoggedInNullSafe() {
        // Unlike isLoggedIn, a null uid yields false instead of throwing.
        return (this.uid == null || this.uid.equals("0")) ? false : true;
    }

    public static boolean isNotInLaunchFlow() {
        return !LaunchActivity.isFirstLaunch();
    }

    public final void logSections() {
    }

    @Override
    public final String toString() {
        return StringUtil.format("User[uid=%s: %d sections, %d accounts]", this.uid, Integer.valueOf(this.sections.size()), Integer.valueOf(this.accounts.size()));
    }

    public final String toVerboseString() {
        return StringUtil.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n\nsections=%s", this.uid, Integer.valueOf(this.sections.size()), Integer.valueOf(this.accounts.size()), this.accounts, this.sections);
    }

    public final void setChangeListener(MagazineListener listener) {
        this.changeListener = listener;
    }

    /**
     * With no magazines loaded it only starts a load. The id of the magazine before the target
     * slot is sent with the move, null when newindex is 1 or less; changeListener must be set.
     */
    public final void moveMagazine(int oldindex, int newindex) {
        if (this.magazines == null || this.magazines.size() == 0) {
            loadMagazines();
            return;
        }
        MagazineUtil.moveMagazine(this.magazines.get(oldindex).remoteid, newindex > 1 ? this.magazines.get(newindex - 1).remoteid : null);
        Magazine moved = this.magazines.remove(oldindex);
        this.magazines.add(newindex, moved);
        this.changeListener.onMagazinesChanged();
    }

    public final List<String> getUserStateIds() {
        return this.userState != null ? this.userState.getActiveSectionIds() : null;
    }

    public final void setUserStateIds(List<String> ids) {
        if (this.userState != null) {
            this.userState.setActiveSectionIds(ids);
        }
    }

    public static boolean hasRemovedSection() {
        return FlipboardManager.instance.prefs.getBoolean("user_has_removed_section", false);
    }

    /**
     * The background of the section screen's page bar (SectionScrubber.setTheme): the light one
     * of the section pages.
     */
    public static int getScrubberTheme() {
        return R.color.scrubber_background;
    }

    /**
     * Moves the section at index from to index to of the user's sections; the new order is stored
     * and pushed to the server with the user state.
     */
    public final void moveSection(int from, int to) {
        if (from == to) {
            return;
        }
        List<Section2> reordered = new ArrayList<>(this.sections);
        // Example: [A,B,C,D], from 0 to 2: removing A gives [B,C,D], and adding at 2 gives
        // [B,C,A,D].
        reordered.add(to, reordered.remove(from));
        removeSections(reordered, true);
    }
}
