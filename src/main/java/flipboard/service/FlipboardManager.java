/*
 * Holds the app-wide state behind a static instance that the constructor sets, and hands out the
 * shared services: the current User, the FlapClient, the SQLite store, cached remote files and the
 * parsed Config. Work runs either on one daemon background thread, where tasks run one at a time
 * in the order given, or on the main thread through a Handler. start reads the user and loads
 * config.json in the background and then sets ready, which runWhenReady polls for. Seen items are
 * gathered per section in memory and sent to the server in one call, and the ids are put back if
 * that call fails.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.UsageCategory;
import flipboard.model.UsagePages;
import flipboard.service.audio.AudioPlayer;
import flipboard.model.UsageSet;
import flipboard.usage.UsageManager;
import flipboard.util.Callback;
import flipboard.util.CallbackList;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The app's services: the user, the server client, the local store, the remote config and the
 * app's threads. One instance, made when the application starts.
 */
public final class FlipboardManager {
    /**
     * The constructor sets this, and the other classes of the package reach the manager through
     * it, so it is null until the manager is made.
     */
    public static FlipboardManager instance;
    static final Log log = Log.getLog("manager");

    // Switches of other builds of the app; all off in this one.
    public static boolean useLongTimeouts;
    public static boolean wideCoverLogo;
    public static boolean isChina;
    public static boolean isKindleFire;
    public static boolean showSubscriptionFooters;
    public static boolean readOnly;
    public static boolean liteMode;

    public final SharedPreferences prefs;
    /**
     * Runs on a daemon thread, so pending timer tasks don't keep the process alive.
     */
    public final Timer timer = new Timer("timer", true);
    public final File cacheDir;
    /**
     * On in debuggable builds.
     */
    public boolean developerMode;
    /**
     * Opened in place of the home screen when the first launch ends (see ActivityLauncher.start).
     */
    public Intent pendingLaunchAction;
    public boolean networkLoggingEnabled;
    public boolean networkPaused;
    public boolean categoryWarningDisabled;
    public String carrier;

    final Context context;
    /**
     * Bound to the main looper, so postOnMainThread and postDelayed can be called from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single daemon thread: background tasks never overlap and run in the order given, so a task
     * sees the effects of the ones queued before it. A long task delays every later one.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "background");
        thread.setDaemon(true);
        return thread;
    });
    private final LocalDatabase database;
    /**
     * Keeps one RemoteFile per name, so listeners and loaded content are shared by everyone who
     * asks for the same file. Guarded by the manager's lock through remoteFile.
     */
    private final Map<String, RemoteFile> remoteFiles = new HashMap<>();
    private User user;
    private FlapClient flap;
    /**
     * onUidChanged replaces this object rather than clearing it, so a caller that still holds the
     * old context keeps using it.
     */
    private HttpContext httpContext = new BasicHttpContext();
    /**
     * The content that config was last parsed from. getConfig compares it by identity to tell when
     * config.json was loaded anew.
     */
    private byte[] configContent;
    /**
     * Starts as an empty Config, and getConfig only ever replaces it with a non-null one, so
     * getConfig never returns null, even before config.json loads.
     */
    private Config config = new Config();
    /**
     * Written by other classes of the package and read from any thread, hence volatile.
     */
    volatile boolean tocLoaded;
    /**
     * These flags are set on the background thread and read on the main thread, for example by
     * runWhenReady, hence volatile.
     */
    private volatile boolean buildingToc;
    private volatile boolean ready;
    private volatile boolean startupFailed;

    public FlipboardManager(Context context) {
        // instance is set before anything else, so the objects made below can already reach the
        // manager through it.
        instance = this;
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.cacheDir = context.getCacheDir();
        this.database = new LocalDatabase(context);
        // Masking with FLAG_DEBUGGABLE tests only that bit of ApplicationInfo.flags.
        this.developerMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Debug builds keep a log of their requests (the request log in the settings).
        this.networkLoggingEnabled = developerMode;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the system gives no telephony service. Otherwise it is the operator name,
        // which may be empty.
        this.carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
    }

    /**
     * Starts the services in the background: reads the user's stored data and loads the remote
     * config. Call once the network manager exists.
     */
    public void start() {
        // Queued behind any task given before it on the single background thread.
        runInBackground(() -> {
            try {
                getUser();
                // ready is set only after the load returns, so tasks given to runWhenReady run
                // after the config load.
                remoteFile("config.json").load();
                ready = true;
            } catch (RuntimeException e) {
                startupFailed = true;
                log.warning("startup failed: %s", e);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean startupFailed() {
        return startupFailed;
    }

    /**
     * The user, read from the store on first use: the one whose uid the prefs keep, or the
     * logged-out user "0".
     */
    public synchronized User getUser() {
        // Lazy and under the manager's lock, so concurrent first calls make only one User.
        if (user == null) {
            // Without a stored uid, this gives "0", the same uid that createDefaultUser uses.
            user = new User(prefs.getString("uid", "0"));
            // Called once for each User made here. A User set through updateUser is not subscribed
            // by this method.
            user.subscribeNotifications();
        }
        return user;
    }

    public synchronized boolean hasUser() {
        return user != null;
    }

    /**
     * Makes a new logged-out user the user.
     */
    public void createDefaultUser() {
        updateUser(new User("0"));
    }

    /**
     * Drops the user and all that is stored for it, and starts over with a new logged-out user.
     */
    public void resetUser() {
        // An array, because SQLiteDatabase.delete takes its where arguments as a String[].
        String[] uid = {getUser().uid};
        // withTable does not use the table name it is given; the loop names each table itself, and
        // all four are cleared through one writable database on the calling thread.
        withTable("sections", true, db -> {
            for (String table : new String[]{"sections", "accounts", "userstate", "magazines"}) {
                db.delete(table, "uid = ?", uid);
            }
        });
        // The rows are deleted first; only then does the new user "0" replace the old one and "0"
        // become the stored uid.
        createDefaultUser();
    }

    /**
     * Makes the user the user, also after a restart.
     */
    public synchronized void updateUser(User user) {
        // apply writes the uid to disk asynchronously, and getUser reads it back after a restart.
        this.user = user;
        prefs.edit().putString("uid", user.uid).apply();
    }

    /**
     * The uid changed: what the server was told under the old one (cookies) is dropped.
     */
    public void onUidChanged() {
        httpContext = new BasicHttpContext();
    }

    /**
     * After a login the user's state comes from the server.
     */
    public void refreshAfterLogin() {
        getUser().sync();
    }

    /**
     * The user's state was replaced: its sections are filtered again by the state's mutes.
     */
    public void userStateChanged(User user) {
        // refilterItems runs on the calling thread, for every section in turn.
        for (Section2 section : user.sections) {
            section.refilterItems();
        }
    }

    /**
     * Stores the user's sections and user state as they are now.
     */
    public void persist() {
        User user = getUser();
        for (Section2 section : user.sections) {
            // Each section is saved with false, whereas the seen-items flush in markItemSeen
            // passes true.
            user.saveSection(section, false);
        }
        user.saveUserState();
    }

    public boolean hasTocSection() {
        return getUser().getTocSection() != null;
    }

    /**
     * True once the user's stored sections were read.
     */
    public boolean isTocLoaded() {
        return tocLoaded;
    }

    /**
     * True while a logged-in user has not had its user state from the server yet.
     */
    public boolean hasPendingLogin() {
        User user = getUser();
        return user.isLoggedIn() && !user.hasUserState();
    }

    public boolean isBuildingToc() {
        return buildingToc;
    }

    /**
     * Loads the user's sections from the server in the background. The build reports to each
     * section's observers; there is no screen of its own to show progress on.
     */
    public void rebuildToc(boolean showProgress) {
        // Set before the task starts and cleared by the task's callback whatever the result, so
        // isBuildingToc is true only while a build runs.
        buildingToc = true;
        // newUser is false and allSections is true, so the task holds every current section of the
        // user.
        TocBuildTask task = getFlap().buildToc(getUser(), false, true);
        task.setCallback(result -> buildingToc = false);
        task.start();
    }

    /**
     * The first launch ends: from now on the app opens on the home screen.
     */
    public void beginFirstLaunch() {
        // commit, unlike the apply calls elsewhere here, blocks until the flag is written.
        prefs.edit().putBoolean("do_first_launch", false).commit();
    }

    public void endFirstLaunch() {
        // Only stores the sections and user state; the do_first_launch flag is cleared by
        // beginFirstLaunch.
        persist();
    }

    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(long delayMs, Runnable runnable) {
        // delayMs is in milliseconds; the runnable runs on the main thread once the delay has
        // passed.
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Logs an error when the caller, named by where, doesn't run on the main thread.
     */
    public void checkMainThread(String where) {
        // Only logs the error; the caller goes on either way.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            log.error("%s called off the main thread", where);
        }
    }

    /**
     * Logs an error when called on the main thread.
     */
    public void checkNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            log.error("blocking work called on the main thread");
        }
    }

    /**
     * Runs the task on the background thread, after the tasks given before.
     */
    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public synchronized FlapClient getFlap() {
        // Lazy and under the manager's lock, so every caller shares one FlapClient.
        if (flap == null) {
            flap = new FlapClient();
        }
        return flap;
    }

    /**
     * The categories and defaults of the first run, from the server. The remote config is loaded
     * first if it wasn't yet, since the first run needs to know the services.
     */
    public UsagePages loadFirstLaunchConfig() throws IOException {
        RemoteFile configFile = remoteFile("config.json");
        // A config.json that was never loaded has null content. In that case it is loaded here,
        // blocking the caller, before the first-launch request is sent.
        if (configFile.getContent() == null) {
            configFile.load();
        }
        return getFlap().getFirstLaunchConfig();
    }

    /**
     * The config, read again whenever "config.json" was loaded anew.
     */
    public synchronized Config getConfig() {
        byte[] content = remoteFile("config.json").getContent();
        // content != configContent compares references: the same array means no new load, so each
        // load is parsed only once.
        if (content != null && content != configContent) {
            configContent = content;
            // If the content fails to parse, the last good Config is kept. configContent has
            // already moved on, so that content is not parsed again.
            Config loaded = LocalDatabase.read(content, Config.class);
            if (loaded != null) {
                config = loaded;
            }
        }
        return config;
    }

    public FirstRunInfo getFirstRunInfo() {
        // Read through getConfig, so it follows the most recently loaded config.json.
        return getConfig().firstRunInfo;
    }

    /**
     * Adds the listener to the file and loads the file anew in the background, so that the
     * listener hears of its content.
     */
    public RemoteFile addFileListener(String name, RemoteFileListener listener) {
        RemoteFile file = remoteFile(name);
        file.addListener(listener);
        // The load is queued behind earlier background tasks; the file is returned at once, before
        // it has loaded.
        runInBackground(file::load);
        return file;
    }

    private synchronized RemoteFile remoteFile(String name) {
        // Created on first request with the cache directory and reused afterwards. The lock makes
        // two threads asking for the same name share one RemoteFile.
        RemoteFile file = remoteFiles.get(name);
        if (file == null) {
            file = new RemoteFile(name, cacheDir);
            remoteFiles.put(name, file);
        }
        return file;
    }

    public List<FeedInfo> getServiceInfos() {
        return getConfig().services;
    }

    private FeedInfo findService(String id) {
        // A linear search in config order, so when two services share an id the first one wins.
        for (FeedInfo info : getServiceInfos()) {
            if (info.id.equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The service as config.json describes it; a service it doesn't list gets a plain FeedInfo.
     */
    public FeedInfo getServiceInfo(String id) {
        // Never returns null. An unknown id such as "foo" gets a new FeedInfo whose id is "foo"
        // and whose other fields keep their defaults, and nothing is added to the config.
        FeedInfo info = findService(id);
        if (info == null) {
            info = new FeedInfo();
            info.id = id;
        }
        return info;
    }

    /**
     * True when the id is one of a service's, i.e. the section is that service's feed.
     */
    public boolean isServiceSection(String id) {
        return findService(id) != null;
    }

    public boolean requiresAccount(String id) {
        FeedInfo info = findService(id);
        // A service missing from the config never requires an account.
        return info != null && info.requiresAccount;
    }

    /**
     * Removes the user's account with the service.
     */
    public void removeAccountForService(String service) {
        User user = getUser();
        Account account = user.getAccountByService(service);
        if (account != null) {
            // removeAccounts takes a list, so a singleton list removes just this one account.
            user.removeAccounts(Collections.singletonList(account));
        }
    }

    /**
     * Runs the callback with the user's account for the service, if the user has one.
     */
    public void forService(String service, Callback<Account> callback) {
        Account account = getUser().getAccountByService(service);
        // Without an account the callback is never called, so a caller must not wait on it.
        if (account != null) {
            callback.onResult(account);
        }
    }

    /**
     * Answers in the background with the user's stored magazines, or, for a refresh, with the
     * user's magazines from the server, which are then stored; the magazines the user contributes
     * to come with them and become the user's contributor magazines. A refresh that fails answers
     * nothing.
     */
    public void fetchMagazines(boolean refresh, Callback<List<Magazine>> callback) {
        User user = getUser();
        if (refresh) {
            // Uri.encode escapes the uid for the query. The reply arrives on the background thread
            // through FlapClient.call.
            getFlap().call("magazines?userid=" + Uri.encode(user.uid), null, new ResultCallback() {
                @Override
                public void onSuccess(JsonObject reply) {
                    MagazinesReply magazines;
                    try {
                        // The reply object is written back to bytes and parsed again, so that it
                        // can be read as a MagazinesReply.
                        magazines = new JsonParser(ItemArchiveWriter.toBytes(reply)).parse(MagazinesReply.class);
                    } catch (IOException e) {
                        onFailure(e.toString());
                        return;
                    }
                    // A list the server leaves out becomes an empty list, so neither the user's
                    // fields nor the callback ever receive null.
                    user.contributorMagazines = magazines.contributorMagazines != null ? magazines.contributorMagazines : new ArrayList<Magazine>();
                    List<Magazine> own = magazines.magazines != null ? magazines.magazines : new ArrayList<Magazine>();
                    // The user's own magazines are stored before the callback hears of them.
                    user.saveMagazines(own, true);
                    callback.onResult(own);
                }

                @Override
                public void onFailure(String message) {
                    // Only logs which user and why; nothing else happens.
                    log.warning("cannot refresh the magazines of %s: %s", user, message);
                }
            });
            return;
        }
        runInBackground(() -> {
            List<Magazine> magazines = new ArrayList<>();
            // The table is read on the background thread, and the callback gets the filled list on
            // that same thread.
            withTable("magazines", false, new ReadMagazinesTask(user, new ArrayList<>(), magazines));
            callback.onResult(magazines);
        });
    }

    /**
     * Stores the user's magazines with the changed one; the server has no magazine to save to.
     */
    public void saveMagazine(User user, Magazine magazine, ResultCallback callback) {
        runInBackground(() -> {
            // The magazine is stored only as part of user.magazines. When the user has no
            // magazines, nothing is stored, but the callback still hears success.
            if (user.magazines != null) {
                user.saveMagazines(user.magazines, false);
            }
            // An empty JsonObject, since a success here carries no data.
            callback.onSuccess(new JsonObject());
        });
    }

    /**
     * Runs the task on the local database, in the calling thread. write asks for a writable
     * database; the task names the table in its SQL.
     */
    public void withTable(String table, boolean write, TableTask task) {
        // The database is opened on the calling thread, so callers should run this off the main
        // thread, as the background tasks here do.
        SQLiteDatabase db = write ? database.getWritableDatabase() : database.getReadableDatabase();
        task.run(db);
    }

    /**
     * Records how this session started, which the usage events then carry (0 is a plain start).
     */
    public void logUsage(UsageCategory category) {
        // Adding 1 keeps 0 free for a plain start: the first UsageCategory gives 1 and the third
        // gives 3.
        UsageManager.instance.sourceType = category.ordinal() + 1;
    }

    public void logEvent(String event) {
        log.info("event: %s", event);
    }

    /**
     * The URL relative to the server's base URL; null for null.
     */
    public String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        // The base comes from the "server_url" setting, or from the default string resource, and
        // is resolved by java.net.URI rules. Against a base path "/v1/", "feed?x=1" becomes
        // "/v1/feed?x=1"; against "/v1" it becomes "/feed?x=1". The base therefore needs its
        // trailing slash.
        return URI.create(prefs.getString("server_url", context.getString(R.string.default_server_url))).resolve(url).toString();
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public String getAppVersion() {
        return packageInfo().versionName;
    }

    public BuildInfo getBuildInfo() {
        // The versionCode, as a string.
        return new BuildInfo(String.valueOf(packageInfo().versionCode));
    }

    private PackageInfo packageInfo() {
        try {
            // The app's own package is always installed, so NameNotFoundException cannot occur
            // here and is rethrown as an unchecked exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A random id made on first use and kept in the prefs.
     */
    public synchronized String getDeviceId() {
        // Under the lock, so two first calls don't make two ids. apply writes the new id
        // asynchronously.
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String getUserId() {
        return getUser().uid;
    }

    /**
     * The app's audio player, made on first use.
     */
    public synchronized AudioPlayer getAudioPlayer() {
        // Kept in AudioPlayer's static field, so every caller shares one player.
        if (AudioPlayer.instance == null) {
            AudioPlayer.instance = new AudioPlayer();
        }
        return AudioPlayer.instance;
    }

    /**
     * The number of the app's screens between onResume and onPause (see FlipboardActivity).
     */
    private int resumedActivities;

    public synchronized void activityResumed() {
        // A screen coming to the front also clears the launch flags that activityLaunched set.
        resumedActivities++;
        launchingActivity = false;
        launchingBrowser = false;
    }

    public synchronized void activityPaused() {
        // Every call must follow an activityResumed. An unmatched pause would leave the count
        // below zero, and isPaused would then be false.
        resumedActivities--;
    }

    /**
     * True while none of the app's screens is in front.
     */
    public synchronized boolean isPaused() {
        return resumedActivities == 0;
    }

    /**
     * Whether the toolbar (the action bar with id ab_toolbar) also carries the like, comment and
     * flip items. Off unless a screen turns it on.
     */
    public boolean sharingMenuEnabled;

    /**
     * A switch of other builds of the app, off in this one: profiles without items show no pages.
     */
    public static boolean showEmptyProfiles;
    /**
     * Per section id, the ids of items seen but not yet sent to the server.
     */
    private final Map<String, List<String>> seenItems = new HashMap<>();

    /**
     * Marks the item seen, to be told to the server with the section's next flush; a null item
     * flushes the section's seen items to the server in the background.
     */
    public void markItemSeen(Section2 section, FeedItem item) {
        List<String> ids;
        // One lock guards the map for both marking and flushing, because the flush's failure path
        // runs on the background thread.
        synchronized (seenItems) {
            if (item != null) {
                item.seen = true;
                // Keyed by the remote id, the same one that is later sent to markSeen.
                List<String> sectionIds = seenItems.get(section.getRemoteId());
                if (sectionIds == null) {
                    sectionIds = new ArrayList<>();
                    seenItems.put(section.getRemoteId(), sectionIds);
                }
                // An item without an id is marked seen locally but never sent. A repeated id is
                // kept only once, so marking A, B, A queues [A, B].
                if (item.id != null && !sectionIds.contains(item.id)) {
                    sectionIds.add(item.id);
                }
                // Marking never sends anything; only a call with a null item flushes.
                return;
            }
            // Removing the list under the lock hands it to this flush alone, so items marked
            // meanwhile start a new list.
            ids = seenItems.remove(section.getRemoteId());
        }
        // Nothing is pending for the section, so no request is made.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        User user = getUser();
        // user is read now, so the flush goes out under the user who was current when the ids were
        // flushed, even if the user changes before it runs.
        runInBackground(() -> {
            try {
                getFlap().markSeen(user, section.getRemoteId(), ids);
                // The section is stored only after the server has accepted the ids.
                user.saveSection(section, true);
            } catch (IOException e) {
                log.warning("cannot mark %d items of %s seen: %s", ids.size(), section, e);
                // On failure the ids are put back, either as the section's list or appended to a
                // list marked meanwhile, so the next flush sends them again.
                synchronized (seenItems) {
                    List<String> sectionIds = seenItems.get(section.getRemoteId());
                    if (sectionIds == null) {
                        seenItems.put(section.getRemoteId(), ids);
                    } else {
                        sectionIds.addAll(ids);
                    }
                }
            }
        });
    }

    /**
     * Whether the cover stories open on their cover page; not with the legacy cover stories the
     * "use_legacy_cover_stories" setting asks for.
     */
    public boolean shouldShowCover() {
        return !prefs.getBoolean("use_legacy_cover_stories", false);
    }

    /**
     * Reports events with this manager as the sender.
     */
    private final CallbackList<FlipboardManager, SectionEvent, Object> sectionObservers = new CallbackList<>(this);

    /**
     * Adds an observer of the section events (SectionEvent), which it hears with the section.
     */
    public void addObserver(Observer<FlipboardManager, SectionEvent, Object> observer) {
        sectionObservers.addObserver(observer);
    }

    public void removeObserver(Observer<FlipboardManager, SectionEvent, Object> observer) {
        sectionObservers.removeObserver(observer);
    }

    /**
     * Tells the observers about the section, on the calling thread.
     */
    public void notifyObservers(SectionEvent event, Object section) {
        sectionObservers.notifyObservers(event, section);
    }

    /**
     * Asks the server, for the user, about the magazine sectionId (title and imageUrl as shown
     * here): with invite, for a new invite to contribute to it, the reply's "result" being the
     * invite's text and its "meta" {"permalink"} the invite's link, recipient and message going with
     * the invite (empty for none); else for the section that lists its followers, whose id is the
     * "result". In the background; the callback gets the reply or the error.
     */
    public void inviteContributor(String sectionId, String title, String imageUrl, String recipient, String message, boolean invite, ResultCallback callback) {
        JsonObject body = new JsonObject().set("sectionid", sectionId).set("title", title).set("imageUrl", imageUrl)
                .set("recipient", recipient).set("message", message).set("invite", invite);
        // Both kinds of request use the same call; the "invite" value in the body tells the server
        // which one is meant.
        getFlap().call("inviteContributor?userid=" + Uri.encode(getUser().uid), body, callback);
    }

    /**
     * Accepts the invite with the token to contribute to the magazine remoteId, for the user: the
     * server takes each invite once. In the background; the callback gets the reply or the error.
     */
    public void loadContributorInvite(String remoteId, String inviteToken, ResultCallback callback) {
        JsonObject body = new JsonObject().set("sectionid", remoteId).set("token", inviteToken);
        // The invite's section and token go in the body; only the uid goes in the query.
        getFlap().call("acceptInvite?userid=" + Uri.encode(getUser().uid), body, callback);
    }

    /**
     * Fetches a page of the magazines the item is in: the first for a null pageKey, else the one
     * whose key the page before gave. The callback gets a UsageSet whose category with the item's
     * id holds the page (its items) and the next page's key (null on the last), or the error.
     */
    public void fetchSectionItems(FeedItem item, String pageKey, final FetchCallback callback) {
        // The first page sends no pageKey parameter at all.
        String call = "sectionItems?itemid=" + Uri.encode(item.id) + (pageKey != null ? "&pageKey=" + Uri.encode(pageKey) : "");
        getFlap().call(call, null, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject reply) {
                UsageSet page;
                try {
                    // The parsed reply is written back to bytes so it can be read as a UsageSet; a
                    // failure there reaches the callback as onFailure.
                    page = new JsonParser(ItemArchiveWriter.toBytes(reply)).parse(UsageSet.class);
                } catch (IOException e) {
                    callback.onFailure(e.toString());
                    return;
                }
                callback.onSuccess(page);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * A switch of other builds of the app (see liteMode), off in this one.
     */
    public boolean isLiteMode() {
        return liteMode;
    }

    /**
     * Which section's screen is in front (see SectionTracker).
     */
    public final SectionTracker sectionTracker = new SectionTracker();
    /**
     * Both flags are guarded by the manager's lock, like resumedActivities.
     */
    private boolean launchingActivity;
    private boolean launchingBrowser;

    /**
     * A screen of the app started another, or the browser, and none has come to the front since;
     * taps that would start one more are ignored meanwhile.
     */
    public synchronized void activityLaunched(boolean browser) {
        launchingActivity = true;
        // The flag is or-ed in, so a later launch of a plain screen keeps an earlier browser
        // launch flagged until a screen resumes.
        launchingBrowser |= browser;
    }

    public synchronized boolean isLaunchingActivity() {
        return launchingActivity;
    }

    public synchronized boolean isLaunchingBrowser() {
        return launchingBrowser;
    }

    /**
     * How often items were put into a shop's cart from the app: the app has no shop of its own and
     * sees none of what happens in a shop's pages, so never.
     */
    public int getAddToCartCount() {
        return 0;
    }

    /**
     * Loads the items' pictures in the background, so that their pages show them at once.
     */
    public void prefetch(List<FeedItem> items) {
        for (FeedItem item : items) {
            // Null entries in the list are skipped.
            if (item != null) {
                FLImageView.prefetch(item.getImageUrl());
            }
        }
    }

    /**
     * A switch of other builds of the app, off in this one: labels that name Wi-Fi otherwise.
     */
    public static boolean useAlternateLabels;

    /**
     * Loads the server's file (e.g. "services.json") for the callback: the callback hears that the
     * load started, then gets the content kept from the last load, if any (not fresh), and the
     * content the server gives now (fresh), or hears that the load failed. It goes on hearing of
     * the file's loads until it is removed from the returned request.
     */
    public FileRequest loadFile(String name, FileCallback callback) {
        // The request is made on the calling thread but started on the background thread, so the
        // callback hears of the start on that thread.
        FileRequest request = new FileRequest(remoteFile(name), callback);
        runInBackground(request::start);
        return request;
    }

    /**
     * Runs the task on the main thread once the app is ready (see isReady), at once if it is; a
     * task given while the start fails is dropped.
     */
    public void runWhenReady(final Runnable task) {
        // Polls every 100 ms on the main thread. A task that is waiting when the start fails is
        // dropped at its next poll. If start is never called, the polling goes on.
        if (ready) {
            postOnMainThread(task);
        } else if (!startupFailed) {
            postDelayed(100, () -> runWhenReady(task));
        }
    }

    /**
     * When set, links in text (LinkifyUtil's spans) show plainly and open nothing.
     */
    public static boolean linksDisabled;

    /**
     * Written on the main thread and possibly read from other threads, hence volatile.
     */
    private volatile float scrollOffset;

    /**
     * The y of the last touch on a screen of the app, in the window's pixels (FlipboardActivity
     * records it), e.g. to tell which part of a view was tapped.
     */
    public float getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(float y) {
        scrollOffset = y;
    }

    /**
     * Records in the event log that a web view starts loading a page.
     */
    public void markWebActivity() {
        logEvent("web activity");
    }

    /**
     * Takes the items of the section that are new to the user, now shown to them: they are marked
     * seen, and the server is told in the background.
     */
    public static void handleNewItems(Section2 section, List<FeedItem> items) {
        // Each item is queued first, and the single null call at the end flushes them all in one
        // request.
        for (FeedItem item : items) {
            instance.markItemSeen(section, item);
        }
        instance.markItemSeen(section, null);
    }

    /**
     * The services that are offered where the device is: a service naming countries only in
     * those (the locale's country), the others everywhere. The order is kept.
     */
    public static List<FeedInfo> filterServices(List<FeedInfo> services) {
        // The locale's country code, for example "FR". A locale without a country gives "", so it
        // gets only the services that list no countries.
        String country = Locale.getDefault().getCountry();
        List<FeedInfo> offered = new ArrayList<>(services.size());
        for (FeedInfo info : services) {
            // A null or empty list means everywhere. With country "FR", a service listing ["US",
            // "GB"] is left out, while one listing none is kept.
            if (info.countries == null || info.countries.isEmpty() || info.countries.contains(country)) {
                offered.add(info);
            }
        }
        return offered;
    }

    /**
     * The user's magazines as the server lists them: the user's own, and those the user
     * contributes to.
     */
    static final class MagazinesReply {
        List<Magazine> magazines;
        List<Magazine> contributorMagazines;
    }

    /**
     * The typeface of the app's own labels (e.g. the drawer's tabs): the system's.
     */
    public final Typeface typeface = Typeface.DEFAULT;

    /**
     * The editions the content guide comes in, as the guide last loaded names them ("standard",
     * "featured").
     */
    private volatile List<String> contentGuideGroups = Collections.emptyList();

    public void setGroups(List<String> groups) {
        // null is stored as an empty list, so getGroups never returns null.
        contentGuideGroups = groups != null ? groups : Collections.<String>emptyList();
    }

    public List<String> getGroups() {
        return contentGuideGroups;
    }

    /**
     * Whether the content guide is the featured edition (the "featured_content_guide" setting);
     * else it is the standard one.
     */
    public boolean isFeaturedEnabled() {
        return prefs.getBoolean("featured_content_guide", false);
    }

    /**
     * Makes the featured edition of the content guide, or the standard one, the guide, and loads
     * it anew in the background: the guide's listeners hear of it.
     */
    public void setFeaturedEnabled(boolean featured) {
        // apply updates the in-memory prefs at once, so the load queued next already reads the new
        // edition through isFeaturedEnabled.
        prefs.edit().putBoolean("featured_content_guide", featured).apply();
        runInBackground(remoteFile("contentGuide.json")::load);
    }

    /**
     * Asks the server, for the user, for the pictures of the sections (their ids), in the
     * background: the reply holds under each section's id an object with the picture's URLs by
     * size ("smallURL", "mediumURL", "largeURL", "xlargeURL"); a section without picture is left
     * out.
     */
    public void requestImages(User user, List<String> sectionIds, ResultCallback callback) {
        // The ids are copied into an ArrayList before they go into the body.
        JsonObject body = new JsonObject().set("sectionids", new ArrayList<>(sectionIds));
        getFlap().call("sectionImages?userid=" + Uri.encode(user.uid), body, callback);
    }

    /**
     * Asks the server for the sections that match the query, in the background: the reply is a
     * content guide section (UsageSectionPage) titled for the query, with the matching sections as
     * its targets.
     */
    public void searchSections(String query, ResultCallback callback) {
        // The query is URL-encoded; an empty query is still sent, as "q=".
        getFlap().call("search?userid=" + Uri.encode(getUser().uid) + "&q=" + Uri.encode(query), null, callback);
    }

    /**
     * Switch of another build of the app (off in this one): some texts read otherwise, e.g. the
     * metered source's interstitial's skip button.
     */
    public static boolean alternateBuild;
}
