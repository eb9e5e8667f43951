/*
 * Shows the user's notifications feed as a list. Shared items come first under one header, with a
 * shared-with-you entry, and the other notifications follow under a second header. onCreateView
 * activates the notifications section, fills the list once and observes the section. Each later
 * build event repopulates the list off the main thread and posts the result through
 * ListUpdateRunnable. The pending flag records whether this fragment is still registered as an
 * observer, so that exactly one of onEvent or onDestroy unregisters it. Taps open sections, author
 * feeds or a social card.
 */
package flipboard.gui.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.GenericAdapter;
import flipboard.model.Author;
import flipboard.model.FeedItem;
import flipboard.model.HeaderItem;
import flipboard.model.ListItem;
import flipboard.model.UsageTarget;
import flipboard.service.BuildState;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PersonalListFragment extends Fragment implements AdapterView.OnItemClickListener, Observer {
    GenericAdapter adapter;
    /**
     * True while this fragment observes the notifications section. It is null when no such section
     * existed at view creation, which makes onDestroy skip removal.
     */
    private AtomicBoolean pending;

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        BuildState state;
        Section2 section = (Section2)source;
        state = (BuildState)event;
        List<FeedItem> itemList = section.getNewItems();
        // Observation stops only when an update ends, fails or needs relogin and the feed has no
        // more pages. Earlier events keep the list growing as more items load.
        if ( (state == BuildState.END_UPDATE || state == BuildState.EXCEPTION || state == BuildState.RELOGIN) && section.isEndOfFeed()) {
            section.removeObserver(this);
            pending.set(false);
        }
        // Every event rebuilds the whole list from the section's current items, not just the new
        // ones.
        populateSections(section);

        // Newly arrived items are also handed to the manager, separately from the list rebuild.
        if (itemList != null && !itemList.isEmpty()) {
            FlipboardManager.handleNewItems(section, itemList);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView alertsList = (ListView) View.inflate(inflater.getContext(), R.layout.list_fragment, null);
        
        final User account = FlipboardManager.instance.getUser();
        final Section2 notificationsSection = account.getNotificationsSection();
        if (notificationsSection != null) {
            // The adapter must exist before populateSections runs, because the posted
            // ListUpdateRunnable dereferences this field. Without a notifications section, the
            // list is returned with no adapter at all.
            adapter = new GenericAdapter((FlipboardActivity)getActivity());
            notificationsSection.setActive(true);
            populateSections(notificationsSection);

            // Set before addObserver, so an event arriving right away finds the flag true and can
            // clear it.
            this.pending = new AtomicBoolean(true);
            notificationsSection.addObserver(this);
            
            alertsList.setAdapter(adapter);
            alertsList.setOnItemClickListener(this);
        }
        return alertsList;
    }

    /**
     * Splits non-muted items by type: "sharedwith" goes to the top group and everything else to
     * the bottom. It then appends a shared-with-you entry to the top group and a load-more item to
     * the bottom group while the feed has further pages.
     */
    private void populateSections (Section2 section) {
        final Resources res = FlipboardApplication.instance.getResources();
        final List<FeedItem> sectionItems = section.getItems();
        final List<ListItem> top = new ArrayList<ListItem>();
        final List<ListItem> bottom = new ArrayList<ListItem>();

        // Headers are only added when notifications are not compact.
        if (!FlipboardManager.instance.getConfig().compactNotifications) {
            final HeaderItem topHeader = new HeaderItem(res.getString(R.string.shared_items_header), (String) null);
            top.add(topHeader);
            
            final HeaderItem bottomHeader = new HeaderItem(res.getString(R.string.notifications_header), (String) null);
            bottom.add(bottomHeader);
        }

        final User user = FlipboardManager.instance.getUser();
        if (sectionItems != null) {
            for (FeedItem item : sectionItems) {
                boolean muted = user.isItemMuted(item, section.getRemoteId());
                if (!muted) {
                    if (item.type.equals("sharedwith")) {
                        top.add(item);
                    } else {
                        bottom.add(item);
                    }
                }
            }
        }
        
        // Fixed entry that opens the shared-with-you magazine. Its section is registered as
        // pending, hidden from lists, if the user does not already have it, so a tap can find it.
        final UsageTarget sharedWith = new UsageTarget();
        sharedWith.icon = "content_guide_shared_with_you";
        sharedWith.remoteId = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWith.setTitle(res.getString(R.string.shared_with_you));
        
        if (FlipboardManager.instance.getUser().findSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            final Section2 sharedWithYouSection = new Section2("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedWithYouSection.showInList = false;
            FlipboardManager.instance.getUser().addPendingSection(sharedWithYouSection);
        }
        top.add(sharedWith);
        
        // SocialGuideItem requests the next page whenever the list asks for its type, so reaching
        // the end of the list pulls in more notifications.
        if (!section.isEndOfFeed()) {
            SocialGuideItem guide = new SocialGuideItem(this, section);
            bottom.add(guide);
        }
        
        final List<ListItem> items = new ArrayList<ListItem>(top.size() + bottom.size());
        // In compact mode the whole top group is dropped, including shared items and the
        // shared-with-you entry. Example: items [sharedwith X, like Y], not at end → non-compact
        // gives [shared header, X, shared-with-you, notifications header, Y, load-more]; compact
        // gives [Y, load-more].
        if (!FlipboardManager.instance.getConfig().compactNotifications) {
            items.addAll(top);
        }
        items.addAll(bottom);

        // Built on the caller's thread but applied on the main thread, since onEvent may arrive
        // from a background thread.
        FlipboardManager.instance.postOnMainThread(new ListUpdateRunnable(this, items));
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ListItem listItem = (ListItem)adapterView.getAdapter().getItem(position);
        int type = listItem.getType();
        // Placeholders, headers and action rows such as the load-more item ignore taps.
        if (!listItem.isPlaceholder() && type != ListItem.TYPE_HEADER && type != ListItem.TYPE_ACTION) {
            if (type == ListItem.TYPE_SECTION) {
                final UsageTarget usageTarget = (UsageTarget)listItem;
                // A fresh pending section is always created from the target, then launched with
                // source "userSectionList" if the fragment is still attached to an activity.
                final Section2 section = new Section2(usageTarget);
                FlipboardManager.instance.getUser().addPendingSection(section);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("source", "userSectionList");
                    startActivity(section.getLaunchIntent(activity, bundle));
                }
            } else {
                final FeedItem feedItem = (FeedItem)listItem;
                // A non-follow item with nested items and an author opens a social card for its
                // first author and first nested item.
                if (!feedItem.type.equals("follow") && feedItem.items != null && !feedItem.items.isEmpty() && feedItem.authors != null && !feedItem.authors.isEmpty()) {
                    Author author;
                    FeedItem item = null;
                    author = feedItem.authors.get(0);
                    item = feedItem.items.get(0);

                    Section2 section = new Section2(author);
                    SocialCardFragment socialCard = new SocialCardFragment();
                    socialCard.setItem(item);
                    socialCard.setSection(section);
                    socialCard.prepare();
                    socialCard.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.social_card_dialog);
                    socialCard.finishSetup();
                    getFragmentManager().beginTransaction().setTransitionStyle(R.style.social_card_transition).add(R.id.fragment_container, socialCard).addToBackStack("social_card").commit();
                } else if (feedItem.authors != null && !feedItem.authors.isEmpty()) {
                    Author author = feedItem.authors.get(0);
                    final Section2 section = new Section2(author);
                    FlipboardManager.instance.getUser().addPendingSection(section);
                    final Bundle bundle = new Bundle();
                    bundle.putString("source", "contentGuide");
                    bundle.putString("rootGroupIdentifier", "notifications");
                    startActivity((section.getLaunchIntent(getActivity(), bundle)));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // compareAndSet makes removal happen at most once. If onEvent already unregistered at end
        // of feed, the flag is false and this is skipped.
        if (pending != null && pending.compareAndSet(true, false)) {
            FlipboardManager.instance.getUser().getNotificationsSection().removeObserver(this);
        }
    }

    /**
     * Opens the generic fragment host with fragment type 1 and the notifications title, then
     * clears the unread notification count.
     */
    public static void launch(Activity activity) {
        final Intent intent = new Intent(activity, GenericFragmentActivity.class);
        intent.putExtra("fragment_type", 1);
        intent.putExtra("fragment_title", activity.getString(R.string.notifications_title));
        activity.startActivity(intent);
        FlipboardManager.instance.getUser().clearUnreadNotifications();
    }
}
