/*
 * Holds one section's identity, its feed items (newest first) and the paging and display state the
 * server sent for it. refresh starts at most one background fetch. The fetch gets a page from the
 * Flap, merges it in applyReply, stores the section through User.saveSection, and reports to
 * observers through notifyReply or with an error. feedBytes and readFeed carry the paging point
 * and section info across restarts. The filter cache, the dirty flag and the cached section item
 * are derived state that setItems, resetState and applyInfo invalidate.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.Author;
import flipboard.model.CategoryEntry;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.model.LayoutInfo;
import flipboard.model.PurchaseInfo;
import flipboard.model.SectionMetadata;
import flipboard.model.StateSection;
import flipboard.model.UsageTarget;
import flipboard.util.Callback;
import flipboard.util.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A content section: a feed the user can follow, e.g. a topic or a service's feed. Its builds are
 * reported to its observers as BuildState events; its items are stored through User.saveSection.
 */
public class Section2 extends Observable<Section2, BuildState, Object> {
    private final String remoteId;
    private String title;
    private String service;
    private final String alternateId;
    private int position;
    private boolean needsLogin;
    private boolean needsRefresh;
    private boolean placeholder;
    /**
     * True while the items differ from the stored ones.
     */
    boolean dirty;
    private List<FeedItem> items;
    private List<FeedItem> filteredItems;
    private FeedItem topItem;

    public Section2(String remoteId, String title, String service, String sourceFeedId, boolean useDefaultSection) {
        // Position, needsLogin and placeholder start at 0 and false. The source feed id becomes
        // alternateId, which isSameSection also matches.
        this.remoteId = remoteId;
        this.title = title;
        this.service = service;
        this.alternateId = sourceFeedId;
    }

    public Section2(CategoryEntry entry, String title) {
        // Category and author sections always get the service "flipboard"; the other constructors
        // take the service from their source object.
        this(entry.remoteId, title, "flipboard", null, false);
    }

    public Section2(StateSection section) {
        this(section.remoteid, section.title, section.service, null, false);
    }

    public Section2(Author author) {
        this(author.remoteId, author.name, "flipboard", null, false);
    }

    /**
     * The section of the user's account with a service: its profile.
     */
    public Section2(Account account) {
        this(account.getSectionId(), account.getTitle(), account.getService(), null, false);
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getSectionId() {
        return remoteId;
    }

    /**
     * The feed the section was found through, or null.
     */
    public String getAlternateId() {
        return alternateId;
    }

    public String getTitle() {
        return title;
    }

    public String getService() {
        return service;
    }

    /**
     * The index in the user's section list: 0 for cover stories, then 1, 2, ... as the server
     * orders them.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The loaded items, or null before the section was loaded.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> items) {
        // The list is kept, not copied. Each item is first pointed back at this section, and the
        // filter cache is dropped so getFilteredItems rebuilds from the new list.
        for (FeedItem item : items) {
            item.feedSection = this;
        }
        this.items = items;
        this.filteredItems = null;
        this.dirty = true;
    }

    public void addItem(FeedItem item) {
        // The list is made on first use, so an item added before any load becomes the only item.
        // New items go to the end, the older side.
        if (items == null) {
            items = new ArrayList<>();
        }
        item.feedSection = this;
        items.add(item);
        filteredItems = null;
        dirty = true;
    }

    /**
     * The items the user hasn't muted (see User.isItemMuted); empty before the section was loaded.
     */
    public List<FeedItem> getFilteredItems() {
        // Reading items once into a local keeps the loop on one list even if setItems replaces it
        // meanwhile.
        List<FeedItem> all = items;
        if (all == null) {
            return Collections.emptyList();
        }
        // The result is cached until setItems, addItem, refilterItems or resetState clears it; for
        // example, five items with two muted give a cached list of three.
        if (filteredItems == null) {
            User user = FlipboardManager.instance.getUser();
            List<FeedItem> shown = new ArrayList<>();
            for (FeedItem item : all) {
                if (!user.isItemMuted(item, getSectionId())) {
                    shown.add(item);
                }
            }
            filteredItems = shown;
        }
        return filteredItems;
    }

    /**
     * Filters the items again on the next getFilteredItems, e.g. after the user muted an author.
     */
    public void refilterItems() {
        filteredItems = null;
    }

    public void setTopItem(FeedItem item) {
        this.topItem = item;
    }

    /**
     * The topics the section stands for: a topic section stands for its own id.
     */
    public List<String> getTopicIds() {
        return Collections.singletonList(remoteId);
    }

    /**
     * Opens the section's screen; extras tell where it was opened from (its "source" ...).
     */
    public Intent getLaunchIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        // The extras go in as one nested bundle under extra_content_discovery_from_source, and the
        // section is found again by its remote id under sid.
        intent.putExtra("extra_content_discovery_from_source", extras);
        intent.putExtra("sid", remoteId);
        return intent;
    }

    /**
     * Cover stories are kept on this device only and are not listed with the other sections.
     */
    public boolean isLocalOnly() {
        // Cover stories are recognised by the remote id suffix alone. isHidden and isCoverStories
        // test the same suffix.
        return remoteId.endsWith("/coverstories");
    }

    public boolean isHidden() {
        // Hidden when the section is cover stories or when showInList was cleared.
        return remoteId.endsWith("/coverstories") || !showInList;
    }

    public boolean isServiceSection() {
        return FlipboardManager.instance.isServiceSection(remoteId);
    }

    /**
     * True when the section is one of the user's sections.
     */
    public boolean isUserSection() {
        // sections.contains compares with equals, not with isSameSection. isFollowing looks the
        // section up by id instead.
        return FlipboardManager.instance.getUser().sections.contains(this);
    }

    public boolean isLoaded() {
        List<FeedItem> loaded = items;
        // An empty list counts as not loaded, so load still goes to the server when the stored
        // items were empty.
        return loaded != null && !loaded.isEmpty();
    }

    /**
     * True while the section's service needs an account the user doesn't have.
     */
    public boolean needsLogin() {
        return needsLogin;
    }

    public void setNeedsLogin(boolean needsLogin) {
        this.needsLogin = needsLogin;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * A placeholder stands for a service section until the user has an account; it isn't loaded.
     */
    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Drops the loaded items, so that the section is loaded afresh.
     */
    public void resetState() {
        // With the page key and endOfFeed cleared, the next loadMore starts from the first page
        // again. dirty is cleared together with the items.
        items = null;
        filteredItems = null;
        topItem = null;
        nextPageKey = null;
        endOfFeed = false;
        dirty = false;
        needsRefresh = true;
    }

    public boolean isSameSection(Section2 other) {
        // Compares remote ids only; the overload taking a String also accepts the alternate id.
        return remoteId.equals(other.remoteId);
    }

    public StateSection toStateSection() {
        // Only remote id, title and service are carried over; position and the flags are not.
        StateSection section = new StateSection();
        section.remoteid = remoteId;
        section.title = title;
        section.service = service;
        return section;
    }

    /**
     * Loads the section's items: the stored ones first, then, if there are none or force is set,
     * from the server in the background.
     */
    public void load(boolean force) {
        FlipboardManager manager = FlipboardManager.instance;
        User user = manager.getUser();
        // Without force the stored items are read first; force skips them and goes straight to the
        // server.
        if (!force) {
            user.loadSectionItems(this);
        }
        // A TocBuildTask holding just this section starts when forced or when the stored read left
        // the section without items.
        if (force || !isLoaded()) {
            TocBuildTask task = manager.getFlap().buildToc(user, false, false);
            task.add(this);
            task.start();
        }
    }

    /**
     * Loads the section (see load) from the background thread.
     */
    public void startLoading() {
        // load runs on the manager's background thread, so the stored read and the task start stay
        // off the caller's thread.
        FlipboardManager.instance.runInBackground(() -> load(false));
    }

    @Override
    public String toString() {
        return "Section2[" + remoteId + "]";
    }

    /**
     * True when the user follows this section, that is when it is one of the user's sections.
     */
    public boolean isFollowing() {
        // The lookup is by id, so a different Section2 object with this remote id counts as
        // followed when the user's own instance for that id is in the list.
        Section2 own = FlipboardManager.instance.getUser().findSection(remoteId);
        return own != null && own.isUserSection();
    }

    /**
     * The section's metadata (see fetchMetadata and ShareUtil.showCharges); never null.
     */
    private SectionMetadata metadata = new SectionMetadata();

    /**
     * What the server last told about the section besides its items; never null.
     */
    private SectionInfo info = new SectionInfo();
    /**
     * Both start empty rather than null, and only a reply or stored feed that carries them
     * replaces them, so their getters never return null.
     */
    private List<FeedGroup> sidebarGroups = Collections.emptyList();
    private List<FeedItem> coverItems = Collections.emptyList();
    /**
     * The key of the page after the items, from the server; null before the first page and at the
     * end of the feed.
     */
    private String nextPageKey;
    private boolean endOfFeed;
    private boolean prepending;
    /**
     * Set while a fetch runs. refresh claims it with compareAndSet and fetch clears it, so at most
     * one fetch per section runs at a time.
     */
    private final AtomicBoolean fetching = new AtomicBoolean();
    private boolean hasPendingUpdates;
    /**
     * The newest items fetched while pending updates are flagged (see setHasPendingUpdates).
     */
    private List<FeedItem> pendingItems = Collections.emptyList();
    /**
     * From the section's info: whether its pages end with a refresh page, and whether going back
     * to the top fetches the newest items.
     */
    public boolean showRefreshAction;
    public boolean refetchOnTop;
    /**
     * When the section was last left, in SystemClock.elapsedRealtime ms; 0 for never.
     */
    public long lastViewedTime;
    public List<Author> contributors;

    /**
     * All the section's items, newest first, the stored ones read first if the section wasn't
     * loaded yet; never null (unlike getItems, which is null before loading).
     */
    public List<FeedItem> getAllItems() {
        // The stored items are read only when none are in memory. If items is still null
        // afterwards, an empty list is returned.
        if (items == null) {
            FlipboardManager.instance.getUser().loadSectionItems(this);
        }
        List<FeedItem> all = items;
        return all != null ? all : Collections.<FeedItem>emptyList();
    }

    /**
     * The item of the section's first page, the newest refresh item it got (FeedItem.isRefreshItem);
     * null for none.
     */
    public FeedItem getTopItem() {
        return topItem;
    }

    public boolean hasTopItem() {
        return topItem != null;
    }

    /**
     * The cover items the last fetch brought (see BuildState.NEW_COVER_ITEM).
     */
    public List<FeedItem> getCoverItems() {
        return coverItems;
    }

    /**
     * The groups shown beside the items: pageboxes (FeedGroup.getSidebarGroup gives where) and a
     * profile's magazines and contributors.
     */
    public List<FeedGroup> getSidebarGroups() {
        return sidebarGroups;
    }

    /**
     * True once the server said no page follows the items.
     */
    public boolean isEndOfFeed() {
        return endOfFeed;
    }

    /**
     * True when the last fetch put its items in front (newest items), false when it appended a
     * further page.
     */
    public boolean isPrepending() {
        return prepending;
    }

    public boolean isFirstItemPinned() {
        List<FeedItem> all = items;
        // Only the newest item's pinned flag counts.
        return all != null && !all.isEmpty() && all.get(0).pinned;
    }

    /**
     * The item with the id, also among albums' pictures and groups' items; null for none.
     */
    public FeedItem findItem(String id) {
        for (FeedItem item : getAllItems()) {
            if (id.equals(item.id)) {
                return item;
            }
            // Searches one level down. Each item is checked, then its album pictures, then its
            // group items, before the next item. A null child list counts as empty.
            for (List<FeedItem> children : Arrays.asList(item.albumItems, item.items)) {
                for (FeedItem child : children != null ? children : Collections.<FeedItem>emptyList()) {
                    if (id.equals(child.id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * While set (the section's screen shows newest items in front of older pages), the newest
     * items fetched are pending; clearing it forgets them.
     */
    public void setHasPendingUpdates(boolean hasPendingUpdates) {
        this.hasPendingUpdates = hasPendingUpdates;
        // Clearing the flag forgets the pending items. Setting it keeps them, so applyReply adds
        // new ones in front of those already pending.
        if (!hasPendingUpdates) {
            pendingItems = Collections.emptyList();
        }
    }

    public boolean isPendingItem(FeedItem item) {
        // False whenever the flag is off, whatever pendingItems still holds.
        return hasPendingUpdates && pendingItems.contains(item);
    }

    /**
     * The section's metadata (see fetchMetadata and ShareUtil.showCharges); never null.
     */
    public SectionMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SectionMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Fetches the section's metadata in the background: its title and followers replace the
     * section's, and they and its contributors the metadata's. The callback, if not null, gets the
     * server's reply then, or the error.
     */
    public void fetchMetadata(final ResultCallback callback) {
        // The remote id is URI-encoded into the query, so slashes or spaces in it stay inside one
        // parameter.
        FlipboardManager.instance.getFlap().call("sectionMetadata?sectionid=" + Uri.encode(remoteId), null, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject reply) {
                SectionMetadata fetched;
                try {
                    // The reply object is turned back into bytes and parsed as SectionMetadata. A
                    // parse failure takes the same onFailure path as a failed call.
                    fetched = new JsonParser(ItemArchiveWriter.toBytes(reply)).parse(SectionMetadata.class);
                } catch (IOException e) {
                    onFailure(e.toString());
                    return;
                }
                // The existing metadata object is updated in place, so holders of getMetadata see
                // the new values. The section's own title changes only when a title came.
                metadata.title = fetched.title;
                metadata.followers = fetched.followers;
                metadata.contributors = fetched.contributors;
                followers = fetched.followers;
                if (fetched.title != null) {
                    title = fetched.title;
                }
                if (callback != null) {
                    callback.onSuccess(reply);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    public SectionInfo getSectionInfo() {
        return info;
    }

    public String getImageUrl() {
        return info.getImageUrl();
    }

    public String getFeedType() {
        return info.feedType;
    }

    public String getPartnerId() {
        return info.partnerId;
    }

    public String getStrategy() {
        return info.strategy;
    }

    public String getProminenceOverride() {
        return info.prominenceOverride;
    }

    /**
     * Never null.
     */
    public LayoutInfo getLayoutInfo() {
        // When the info has none, a new default LayoutInfo is made on every call and not kept, so
        // changes to it are lost.
        return info.layoutInfo != null ? info.layoutInfo : new LayoutInfo();
    }

    /**
     * Never null.
     */
    public PurchaseInfo getPurchaseInfo() {
        // As with getLayoutInfo, a fresh default is made on each call when the info has none.
        return info.purchaseInfo != null ? info.purchaseInfo : new PurchaseInfo();
    }

    public String getEmptyMessage() {
        return info.emptyMessage;
    }

    public boolean isCoverStories() {
        return remoteId.endsWith("/coverstories");
    }

    /**
     * A person's profile.
     */
    public boolean isProfile() {
        // Depends on info, so it is false until a reply or a stored feed brought the section info.
        return "profile".equals(info.feedType);
    }

    public boolean isOwnProfile() {
        return isProfile() && isOwner(FlipboardManager.instance.getUser());
    }

    public boolean isMagazine() {
        return "magazine".equals(info.feedType);
    }

    /**
     * Whether the user is the profile's person or the magazine's owner.
     */
    public boolean isOwner(User user) {
        // False while the info has no author; otherwise the user's uid must equal the author's
        // userId.
        return info.author != null && user.uid.equals(info.author.userId);
    }

    public boolean isPrivate() {
        return info.isPrivate;
    }

    /**
     * Whether the items the user has seen are tracked (see FlipboardManager.markItemSeen).
     */
    public boolean tracksSeenItems() {
        return info.tracksSeenItems;
    }

    /**
     * Whether the section's pages hold more items than usual.
     */
    public boolean isDense() {
        return info.dense;
    }

    /**
     * Whether the section has subsections to pick from its title.
     */
    public boolean hasSubsections() {
        return info.hasSubsections;
    }

    public boolean canInviteContributors() {
        return info.canInviteContributors;
    }

    /**
     * Whether the user can add the section to their sections and remove it: all but the cover
     * stories, which are kept on this device only.
     */
    public boolean isManageable() {
        // Same test as isLocalOnly: only cover stories cannot be managed.
        return !isLocalOnly();
    }

    /**
     * Whether the user has a subscription with the section's service.
     */
    public boolean isSubscribed() {
        // Compares the user's status for this section's service with the literal "subscribed"; any
        // other status, including null, gives false.
        return "subscribed".equals(FlipboardManager.instance.getUser().getSubscriptionStatus(service));
    }

    /**
     * Whether the id is the section's remote id or the id it was found through.
     */
    public boolean isSameSection(String id) {
        // A null alternateId never matches, so a section opened without a source feed matches only
        // its remote id.
        return remoteId.equals(id) || (alternateId != null && alternateId.equals(id));
    }

    /**
     * Stores the section with its items and info.
     */
    public void save() {
        // Passes true, the same flag fetch passes after a successful reply.
        FlipboardManager.instance.getUser().saveSection(this, true);
    }

    /**
     * Fetches the page after the items (see refresh), unless the feed has ended or a fetch runs;
     * returns whether it started.
     */
    public boolean loadMore(boolean userInitiated) {
        // Once the server signalled the end, no fetch starts. Before the first page, nextPageKey
        // is null and the first page is fetched and appended.
        if (endOfFeed) {
            return false;
        }
        return refresh(userInitiated, null, true, nextPageKey);
    }

    /**
     * Fetches the section's feed from the server in the background, unless a fetch runs already;
     * returns whether it started. With more the page after pageKey (the first page for null) is
     * appended; else the items newer than the newest one the section has are put in front, or the
     * server's first page replaces the items when it no longer has that one. The section is then
     * stored and its observers hear NEW_SIDEBAR_DATA and NEW_COVER_ITEM if they came, and
     * END_UPDATE with {"refresh": !more} (after EXCEPTION when the fetch failed). The callback,
     * if any, gets the exception then when the fetch failed. Offline, only a fetch the user asked
     * for starts (and fails).
     */
    public boolean refresh(boolean userInitiated, Callback<Object> callback, boolean more, String pageKey) {
        // Automatic fetches are dropped while offline. One the user asked for still starts, so its
        // failure is reported through EXCEPTION and the callback.
        if (!userInitiated && !NetworkManager.instance.isOnline()) {
            return false;
        }
        // Only the caller that flips fetching from false to true starts a fetch. A concurrent
        // caller gets false, and nothing is queued for it.
        if (!fetching.compareAndSet(false, true)) {
            return false;
        }
        // The fetch runs on the manager's background thread; true means it was started, not that
        // it succeeded.
        FlipboardManager.instance.runInBackground(() -> fetch(callback, more, pageKey));
        return true;
    }

    private void fetch(Callback<Object> callback, boolean more, String pageKey) {
        FlipboardManager manager = FlipboardManager.instance;
        User user = manager.getUser();
        // Observers hear IN_PROGRESS true before any network work, and IN_PROGRESS false only
        // after fetching is cleared.
        notifyObservers(BuildState.IN_PROGRESS, Boolean.TRUE);
        String newest = null;
        // Items are newest first, so the first one with an id that is not a refresh item is the
        // newest real item; for example, [refresh R, A, B] gives A. It is sent only when
        // prepending, and the page key only when appending.
        for (FeedItem item : getAllItems()) {
            if (item.id != null && !item.isRefreshItem()) {
                newest = item.id;
                break;
            }
        }
        Object result = this;
        FeedReply reply = null;
        try {
            reply = manager.getFlap().getFeed(user, this, more ? pageKey : null, more ? null : newest);
            // A reply the server marked unsuccessful becomes an IOException, so it shares the
            // failure path below.
            if (!reply.success) {
                throw new IOException(reply.errormessage);
            }
            applyReply(reply, more);
            // The section is stored only on success, after the reply has been merged.
            user.saveSection(this, true);
        } catch (IOException e) {
            // Clearing reply sends the failure through the plain END_UPDATE branch and to the
            // callback below.
            reply = null;
            result = new NetworkException(e);
            notifyObservers(BuildState.EXCEPTION, result);
        }
        // fetching is cleared before observers hear the outcome, so an observer can start a new
        // refresh from its END_UPDATE handler.
        fetching.set(false);
        notifyObservers(BuildState.IN_PROGRESS, Boolean.FALSE);
        if (reply != null) {
            notifyReply(reply, more);
        } else {
            notifyObservers(BuildState.END_UPDATE, new JsonObject().set("refresh", !more));
        }
        // The callback gets the NetworkException only on failure; a successful fetch does not call
        // it.
        if (callback != null && reply == null) {
            callback.onResult(result);
        }
    }

    /**
     * Takes a reply's items (see refresh), its page key and what came with them.
     */
    void applyReply(FeedReply reply, boolean more) {
        // Items already held, or repeated within the reply, are dropped from fresh by equals; for
        // example, old [C, D] and reply [A, B, A, C] give fresh [A, B].
        List<FeedItem> old = items != null ? items : Collections.<FeedItem>emptyList();
        List<FeedItem> fresh = new ArrayList<>();
        for (FeedItem item : reply.items != null ? reply.items : Collections.<FeedItem>emptyList()) {
            if (!old.contains(item) && !fresh.contains(item)) {
                fresh.add(item);
            }
        }
        List<FeedItem> merged = new ArrayList<>();
        // Appending gives old then fresh. Replacing takes the reply's items as given, without the
        // duplicate filter. Otherwise fresh goes in front, giving [A, B, C, D] in the example
        // above.
        if (more) {
            merged.addAll(old);
            merged.addAll(fresh);
        } else if (reply.replace) {
            merged.addAll(reply.items != null ? reply.items : Collections.<FeedItem>emptyList());
        } else {
            merged.addAll(fresh);
            merged.addAll(old);
        }
        // The paging point moves only when the reply extends or replaces the older end; prepended
        // newest items leave it alone. endOfFeed follows from a missing page key.
        if (more || reply.replace) {
            nextPageKey = reply.pageKey;
            endOfFeed = reply.pageKey == null;
        }
        prepending = !more;
        if (!more) {
            // While pending updates are flagged, the new fresh items go in front of those already
            // pending. Otherwise the list holds only this reply's fresh items, which isPendingItem
            // ignores anyway.
            List<FeedItem> pending = new ArrayList<>(fresh);
            if (hasPendingUpdates) {
                pending.addAll(pendingItems);
            }
            pendingItems = pending;
            // The first refresh item among the fresh ones becomes the top item; a reply without
            // one keeps the old top item.
            for (FeedItem item : fresh) {
                if (item.isRefreshItem()) {
                    topItem = item;
                    break;
                }
            }
        }
        // Parts the reply lacks keep their previous value; an empty list still replaces the old
        // one.
        if (reply.sectionInfo != null) {
            applyInfo(reply.sectionInfo);
        }
        if (reply.sidebarGroups != null) {
            sidebarGroups = reply.sidebarGroups;
        }
        if (reply.coverItems != null) {
            coverItems = reply.coverItems;
        }
        // setItems comes last, so it marks the section dirty and drops the filter cache for the
        // merged list.
        setItems(merged);
    }

    /**
     * Tells the observers what a reply taken with applyReply brought.
     */
    void notifyReply(FeedReply reply, boolean more) {
        if (reply.sidebarGroups != null) {
            // Sidebar data is announced even for an empty list, cover items only when there is at
            // least one.
            notifyObservers(BuildState.NEW_SIDEBAR_DATA, null);
        }
        if (reply.coverItems != null && !reply.coverItems.isEmpty()) {
            notifyObservers(BuildState.NEW_COVER_ITEM, null);
        }
        // An open invite is told once, though each feed reply brings it until it is accepted.
        if (reply.invite != null && !reply.invite.inviteToken.equals(announcedInvite)) {
            announcedInvite = reply.invite.inviteToken;
            notifyObservers(BuildState.ACCEPT_INVITE, reply.invite);
        }
        // END_UPDATE carries refresh true for a prepend or a replace, and false for an appended
        // page.
        notifyObservers(BuildState.END_UPDATE, new JsonObject().set("refresh", !more));
    }

    /** The token of the open invite last told to the observers, or null. */
    private String announcedInvite;

    private void applyInfo(SectionInfo sectionInfo) {
        // The whole info object is replaced, which also makes getSectionItem rebuild its cached
        // item.
        info = sectionInfo;
        // A section opened before it was known (e.g. by its id alone) takes its title and service.
        if (sectionInfo.title != null) {
            title = sectionInfo.title;
        }
        if (sectionInfo.service != null) {
            service = sectionInfo.service;
        }
        // These four always take the info's values, even null lists, unlike title and service,
        // which change only when given.
        showRefreshAction = sectionInfo.showRefreshAction;
        refetchOnTop = sectionInfo.refetchOnTop;
        contributors = sectionInfo.contributors;
        followers = sectionInfo.followers;
    }

    /** What is stored beside the section's items. */
    static final class StoredFeed {
        String pageKey;
        boolean endOfFeed;
        SectionInfo sectionInfo;
        List<FeedGroup> sidebarGroups;
        List<FeedItem> coverItems;
        FeedItem topItem;
    }

    /**
     * The feed state to store (see readFeed).
     */
    byte[] feedBytes() {
        // Holds the paging point, info, sidebar, cover items and top item but not the items, which
        // SaveSectionTask stores in their own column.
        StoredFeed stored = new StoredFeed();
        stored.pageKey = nextPageKey;
        stored.endOfFeed = endOfFeed;
        stored.sectionInfo = info;
        stored.sidebarGroups = sidebarGroups;
        stored.coverItems = coverItems;
        stored.topItem = topItem;
        return LocalDatabase.write(stored);
    }

    /**
     * Takes the stored feed state; nothing for null.
     */
    void readFeed(byte[] bytes) {
        StoredFeed stored = LocalDatabase.read(bytes, StoredFeed.class);
        if (stored != null) {
            // The stored info goes through applyInfo, so title, service and the fields derived
            // from the info return too. Missing lists keep their current value, while the top item
            // is set even when null.
            nextPageKey = stored.pageKey;
            endOfFeed = stored.endOfFeed;
            if (stored.sectionInfo != null) {
                applyInfo(stored.sectionInfo);
            }
            if (stored.sidebarGroups != null) {
                sidebarGroups = stored.sidebarGroups;
            }
            if (stored.coverItems != null) {
                coverItems = stored.coverItems;
            }
            topItem = stored.topItem;
        }
    }

    /**
     * Replaced by applyInfo and fetchMetadata; null until one of them ran, or when the server sent
     * none.
     */
    public List<Author> followers;
    private FeedItem sectionItem;

    /**
     * The item that stands for the section itself: a "section" item linking to it, made from its
     * info.
     */
    public FeedItem getSectionItem() {
        // info is read once so that the check and the build use the same object.
        SectionInfo current = info;
        FeedItem item = sectionItem;
        // The cached item is rebuilt whenever info was replaced since it was made. This is
        // detected by the identity of item.section, not by comparing contents.
        if (item == null || item.section != current) {
            item = new FeedItem();
            item.type = "section";
            item.id = remoteId;
            item.remoteId = remoteId;
            // The info's title wins over the section's own; the image and source URL come only
            // from the info.
            item.title = current.title != null ? current.title : title;
            item.service = service;
            item.image = current.image;
            item.sourceUrl = current.sourceUrl;
            item.section = current;
            sectionItem = item;
        }
        return item;
    }

    /**
     * The title to show: the one the server last gave, else the section's own, else the app's name.
     */
    public String getTitle(Context context) {
        // Unlike getTitle(), which returns the field that applyInfo and fetchMetadata may
        // overwrite, this prefers info.title. It falls back to the app_name string only when both
        // are null.
        if (info.title != null) {
            return info.title;
        }
        return title != null ? title : context.getString(R.string.app_name);
    }

    /**
     * A service's own feed shows the service's logo, where it has one, in place of its title.
     */
    public boolean showsLogo() {
        return isServiceSection();
    }

    /**
     * The service's logo, drawable "logo_SERVICE" ("logo_SERVICE_dark" on dark pages); 0 for none.
     */
    public int getLogoResource(boolean dark) {
        Context context = FlipboardApplication.instance;
        // getIdentifier returns 0 when no drawable of that name exists; for example, service "abc"
        // with dark looks up "logo_abc_dark".
        return context.getResources().getIdentifier("logo_" + service + (dark ? "_dark" : ""), "drawable", context.getPackageName());
    }

    /**
     * The section's newest item, or null before it has items.
     */
    public FeedItem getFirstItem() {
        List<FeedItem> all = items;
        // Items are newest first, so this is element 0, pinned or not.
        return all != null && !all.isEmpty() ? all.get(0) : null;
    }

    /**
     * Whether the section is the author's own, the one new Section2(author) opens.
     */
    public boolean isAuthorSection(Author author) {
        // Compares the remote ids; a null author or remote id gives false.
        return author != null && remoteId != null && remoteId.equals(author.remoteId);
    }

    /**
     * False for a section the app keeps for its own use (e.g. the items shared with the user),
     * which is then hidden (isHidden).
     */
    public boolean showInList = true;

    public Section2(UsageTarget target) {
        this(target.remoteId, target.title, target.service, null, false);
    }

    /**
     * The loaded items the user hasn't seen yet (FeedItem.seen), newest first; empty before the
     * section was loaded.
     */
    public List<FeedItem> getNewItems() {
        List<FeedItem> unseen = new ArrayList<>();
        // getAllItems calls User.loadSectionItems first when no items are in memory.
        for (FeedItem item : getAllItems()) {
            if (!item.seen) {
                unseen.add(item);
            }
        }
        return unseen;
    }

    /**
     * Tells the section whether a screen shows it now. A section that becomes shown fetches its
     * newest items (see refresh); one that stops being shown has nothing to stop.
     */
    public void setActive(boolean active) {
        if (active) {
            // The fetch counts as automatic, so nothing starts offline or while another fetch
            // runs. It prepends the newest items, with no page key.
            refresh(false, null, false, null);
        }
    }
}
