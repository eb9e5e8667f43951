/*
 * Runs the debug menu choice picked for an item view on the fragment's current page. The choices
 * are: rebuild the page's group, print layout scores, force a layout pass, pick a post layout,
 * check for duplicate items, or open the item. The FlipContainer's current page index is used as
 * the index into the fragment's groups, so the two must stay aligned.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.model.LayoutArea;
import flipboard.model.FeedItem;
import flipboard.gui.Dialogs;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.item.PostItem;
import flipboard.util.AndroidUtil;
import flipboard.util.LinkifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the choices of the debug menu shown for an item.
 */
final class SectionDebugListener extends ConfirmDialogListener {
    /** SectionFragment that showed the debug menu. */
    final SectionFragment sectionFragment;
    /** FlipContainer holding the item. */
    final FlipContainer itemAdapter;
    /** The item view the menu was opened for. */
    final View itemView;

    /**
     * @param sectionFragment SectionFragment
     * @param itemAdapter FlipContainer
     * @param itemView the item view the menu was opened for
     */
    SectionDebugListener(SectionFragment sectionFragment, FlipContainer itemAdapter, View itemView) {
        this.sectionFragment = sectionFragment;
        this.itemAdapter = itemAdapter;
        this.itemView = itemView;
    }

    @Override
    public final void onItemClicked(android.support.v4.app.DialogFragment dialog, int which) {
        // A page index past the end of groups makes the get on the next line throw.
        int position = itemAdapter.getCurrentIndex();
        final Group group = sectionFragment.groups.get(position);

        if (which == 0) {
            // rebuild the group of this page
            List<Group> precedingGroups = (position > 0) ? sectionFragment.groups.subList(0, position) : Collections.EMPTY_LIST;
            // Only the group's feedGroup, if it has one, is passed as the following groups.
            List followingGroups = group.feedGroup != null ? Collections.singletonList(group.feedGroup) : Collections.EMPTY_LIST;
            // The group's items are copied into a new list before buildGroup gets them, together
            // with the content size and true.
            sectionFragment.buildGroup(new ArrayList<FeedItem>(group.items), precedingGroups, followingGroups, sectionFragment.getContentWidth(), sectionFragment.getContentHeight(), true);

        } else if (which == 1) {
            // The tag must hold a FeedItem that is among the group's items, since an indexOf of -1
            // would make get throw.
            FeedItem item = (FeedItem) itemView.getTag();
            // The item's area is found by the item's position among the group's items.
            LayoutArea area = group.template.getAreas(true).get(group.items.indexOf(item));
            // Scores use the container's width and height and are printed to standard output.
            System.out.println("current score: " + Group.score(itemAdapter.getWidth(), itemAdapter.getHeight(), area, sectionFragment.section, item, true));
            // The same item is then scored in the first area of the fragment's backup template,
            // for comparison.
            area = sectionFragment.getBackupTemplate().getAreas(true).get(0);
            System.out.println("1up score: " + Group.score(itemAdapter.getWidth(), itemAdapter.getHeight(), area, sectionFragment.section, item, true));
        } else if (which == 2) {
            // force layout
            ViewGroup container = (ViewGroup) itemAdapter.getContainer();
            // The container and each view under it, through ForceLayoutCallback, are marked first;
            // then one layout and one redraw are requested.
            container.forceLayout();
            AndroidUtil.forEachView(container, new ForceLayoutCallback(this));
            container.requestLayout();
            container.invalidate();
        } else if (which == 3) {
            // pick layout
            if (itemView instanceof PostItem && FlipboardApplication.instance.isPhone()) {
                ConfirmDialog layoutDialog = new ConfirmDialog();
                // The order of these six labels must match the indices 0 to 5 that
                // LayoutPickerListener handles.
                layoutDialog.setItems(new String[]{"Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset"}, -1);
                layoutDialog.setListener(new LayoutPickerListener(this));
                layoutDialog.show(sectionFragment.getActivity().getSupportFragmentManager(), "debug_pick_layout");
            } else {
                // Items that are not post items, or a device that is not a phone, get a toast
                // instead.
                Dialogs.showToast(SectionFragment.getActivityContext(sectionFragment), "Sorry, only works for post items and phone");
            }
        } else if (which == 4) {
            SectionFragment.checkDuplicateItems(sectionFragment);
        } else {
            // Any other choice, including 5 and above, opens the item; itemView must be a
            // FeedItemHolder, or the cast throws.
            LinkifyUtil.openFeedItem((FlipboardActivity) sectionFragment.getActivity(), sectionFragment.section, ((FeedItemHolder) itemView).getFeedItem());
        }
    }
}
