/*
 * Opens a chooser over the magazines of the profile held by the ProfileSummaryItem. showMagazines
 * collects them with getMagazines and lists their titles in a ConfirmDialog. When one is picked,
 * it hands that item to the callback, which here opens it through the summary item. The static
 * methods can also be used with any section and callback.
 */
package flipboard.gui.section.item;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.ConfirmDialogListener;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;
import flipboard.service.Section2;
import flipboard.util.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine count of a profile's summary: lists all the profile's magazines, and opens the one
 * picked.
 */
public final class MagazinesClickListener implements View.OnClickListener {
    final ProfileSummaryItem summaryItem;

    MagazinesClickListener(ProfileSummaryItem summaryItem) {
        this.summaryItem = summaryItem;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view's context must be a FlipboardActivity, because the dialog is shown
        // through its support fragment manager.
        showMagazines((FlipboardActivity) v.getContext(), summaryItem.feedSection, new Callback<FeedItem>() {
            @Override
            public void onResult(FeedItem magazine) {
                summaryItem.openProfile(magazine);
            }
        });
    }

    /**
     * The magazines of a profile: the items of its sidebar groups whose type names magazines or
     * contributors, in their order.
     */
    public static List<FeedItem> getMagazines(Section2 section) {
        List<FeedItem> magazines = new ArrayList<>();
        List<FeedGroup> groups = section.getSidebarGroups();
        if (groups != null) {
            for (FeedGroup group : groups) {
                // Groups match by substring of their type, so any type containing either word
                // counts. Groups without a type or items are skipped, as are null items.
                if (group.type != null && group.items != null && (group.type.contains("magazines") || group.type.contains("contributor"))) {
                    for (FeedItem item : group.items) {
                        if (item != null) {
                            magazines.add(item);
                        }
                    }
                }
            }
        }
        return magazines;
    }

    /**
     * Lists the profile's magazines by title in a dialog; the one picked goes to open. A profile
     * without magazines shows nothing.
     */
    public static void showMagazines(FlipboardActivity activity, Section2 section, final Callback<FeedItem> open) {
        final List<FeedItem> magazines = getMagazines(section);
        // An empty list shows no dialog, and the callback is never called.
        if (magazines.isEmpty()) {
            return;
        }
        // titles keeps the magazines' order, so the picked position indexes straight into the same
        // list.
        String[] titles = new String[magazines.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = magazines.get(i).getTitle();
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(section.getTitle());
        dialog.setItems(titles, -1);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onItemClicked(DialogFragment dialog, int position) {
                open.onResult(magazines.get(position));
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "profile_magazines");
    }
}
