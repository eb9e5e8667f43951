/*
 * Lists the user's own magazines followed by contributor magazines, and opens the tapped one in
 * the tablet section activity. buildSections produces the rows; onCreateView and the posted
 * AdapterRefreshRunnable both feed them into PersonalAdapter. Magazine-change events arrive
 * through the user observer registered in onCreate, and the adapter field is nulled in
 * onDestroyView so late refreshes are dropped.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.HeaderItem;
import flipboard.model.ListItem;
import flipboard.model.Magazine;
import flipboard.model.UsageSource;
import flipboard.model.UsageTarget;
import flipboard.service.FlipboardEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.User;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PersonalSectionsFragment extends Fragment implements AdapterView.OnItemClickListener, Observer {
    PersonalAdapter adapter;

    @Override
    public final void onEvent(Object sender, Object event, Object data) {
        // Only magazine changes trigger a refresh. It is posted to the main thread because the
        // adapter must be updated there.
        switch ((FlipboardEvent) event) {
            case MAGAZINES_CHANGED: 
                FlipboardManager.instance.postOnMainThread(new AdapterRefreshRunnable(this));
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User account = FlipboardManager.instance.getUser();
        // Observation starts only when a user exists and the table of contents is loaded;
        // otherwise the list never refreshes on magazine changes.
        if (account != null && FlipboardManager.instance.isTocLoaded()) {
            account.addObserver(this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView sectionList = (ListView) View.inflate(inflater.getContext(), R.layout.list_fragment, null);

        // The byte argument selects the package-visible constructor; its value is not used.
        adapter = new PersonalAdapter(this, (byte)0);
        adapter.items = buildSections();
        adapter.notifyDataSetChanged();

        sectionList.setAdapter(adapter);
        sectionList.setOnItemClickListener(this);

        return sectionList;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so AdapterRefreshRunnable skips refreshes once the list view is gone.
        adapter = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removal runs even if onCreate never registered this observer.
        FlipboardManager.instance.getUser().removeObserver(this);
    }

    /**
     * Returns null when there is no user or the table of contents is not loaded, which the adapter
     * shows as an empty list. Example: two own magazines and one contributor magazine give [A, B,
     * CONTRIBUTOR MAGAZINES header, C], with C disabled.
     */
    public final List<ListItem> buildSections() {
        final User account = FlipboardManager.instance.getUser();
        List<ListItem> items = null;
        if (account != null && FlipboardManager.instance.isTocLoaded()) {
            items = new ArrayList<ListItem>();

            List<Magazine> usersMagazines = account.getMagazines();
            if (usersMagazines != null && usersMagazines.size() > 0) {
                Iterator<Magazine> iterator = usersMagazines.iterator();
                for (;;) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final Magazine magazine = iterator.next();
                    final UsageTarget item = new UsageTarget();
                    item.copyFromMagazine(magazine);
                    items.add(item);
                }
            }

            // The header is added only when contributor magazines exist, so users without them see
            // no empty header.
            List<Magazine> coauthorMagazines = FlipboardManager.instance.getUser().getContributorMagazines();
            if (coauthorMagazines != null && !coauthorMagazines.isEmpty()) {
                String coauthoredHeaderTitle = FlipboardApplication.instance.getString(R.string.contributor_magazines).toUpperCase();
                HeaderItem coauthoredHeader = new HeaderItem(coauthoredHeaderTitle, (String) null);
                items.add(coauthoredHeader);
                for (final Magazine magazine : coauthorMagazines) {
                    // NonEditableSectionItem reports itself disabled, which makes these rows
                    // unselectable in the adapter.
                    UsageTarget item = new NonEditableSectionItem(this);
                    item.copyFromMagazine(magazine);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ListItem item = adapter.getSection(position);
        switch (item.getType()) {
            case ListItem.TYPE_SECTION:
                final UsageTarget target = (UsageTarget)item;
                final User currentAccount = FlipboardManager.instance.getUser();
                // Reuses the user's existing section for this magazine; otherwise it registers a
                // new pending one, so openSection always gets a section the user holds.
                Section2 section = currentAccount.findSection(target.remoteId);
                if (section == null) {
                    Section2 flipboardSection = new Section2(target);
                    currentAccount.addPendingSection(flipboardSection);
                    section = flipboardSection;
                }
                ((SectionTabletActivity) getActivity()).openSection(section, UsageSource.user_section_list.toString());
            break;
        }
    }
}
