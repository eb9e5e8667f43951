package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.TOCActivity;
import flipboard.model.Author;
import flipboard.model.CategoryEntry;
import flipboard.model.FeedItem;
import flipboard.model.StateSection;
import flipboard.util.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A content section: a feed the user can follow, e.g. a topic or a service's feed. Its builds are
 * reported to its observers as BuildState events; its items are stored through User.saveSection.
 */
public class Section2 extends Observable<Section2, BuildState, Object> {
    private final String remoteId;
    private final String title;
    private final String service;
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
        this.remoteId = remoteId;
        this.title = title;
        this.service = service;
        this.alternateId = sourceFeedId;
    }

    public Section2(CategoryEntry entry, String title) {
        this(entry.remoteId, title, "flipboard", null, false);
    }

    public Section2(StateSection section) {
        this(section.remoteid, section.title, section.service, null, false);
    }

    public Section2(Author author) {
        this(author.remoteId, author.name, "flipboard", null, false);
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
        this.items = items;
        this.filteredItems = null;
        this.dirty = true;
    }

    public void addItem(FeedItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
        filteredItems = null;
        dirty = true;
    }

    /**
     * The items the user hasn't muted (see User.isItemMuted); empty before the section was loaded.
     */
    public List<FeedItem> getFilteredItems() {
        List<FeedItem> all = items;
        if (all == null) {
            return Collections.emptyList();
        }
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
     * Opens the section on the home screen.
     */
    public Intent getLaunchIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, TOCActivity.class);
        intent.putExtras(extras);
        intent.putExtra("sid", remoteId);
        return intent;
    }

    /**
     * Cover stories are kept on this device only and are not listed with the other sections.
     */
    public boolean isLocalOnly() {
        return remoteId.endsWith("/coverstories");
    }

    public boolean isHidden() {
        return remoteId.endsWith("/coverstories");
    }

    public boolean isServiceSection() {
        return FlipboardManager.instance.isServiceSection(remoteId);
    }

    /**
     * True when the section is one of the user's sections.
     */
    public boolean isUserSection() {
        return FlipboardManager.instance.getUser().sections.contains(this);
    }

    public boolean isLoaded() {
        List<FeedItem> loaded = items;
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
        items = null;
        filteredItems = null;
        topItem = null;
        dirty = false;
        needsRefresh = true;
    }

    public boolean isSameSection(Section2 other) {
        return remoteId.equals(other.remoteId);
    }

    public StateSection toStateSection() {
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
        if (!force) {
            user.loadSectionItems(this);
        }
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
        FlipboardManager.instance.runInBackground(() -> load(false));
    }

    @Override
    public String toString() {
        return "Section2[" + remoteId + "]";
    }

    /**
     * Whether the section is the author's own, the one new Section2(author) opens.
     */
    public boolean isAuthorSection(Author author) {
        return author != null && remoteId != null && remoteId.equals(author.remoteId);
    }
}
