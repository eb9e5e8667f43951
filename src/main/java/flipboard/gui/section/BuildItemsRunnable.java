package flipboard.gui.section;

import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.service.AdData;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds page views for groups.
 */
final class BuildItemsRunnable implements Runnable {
    final SectionFragment sectionFragment;
    final List groups;
    final int skipIndex;
    final Point pageSize;
    final int reservedIndex;

    /**
     * skipIndex is an index into groups that gets no view. reservedIndex is a page index that
     * ApplyItemsRunnable leaves free. pageSize sizes the ad tap regions.
     */
    BuildItemsRunnable(SectionFragment sectionFragment, List groups, int skipIndex, Point pageSize, int reservedIndex) {
        this.sectionFragment = sectionFragment;
        this.groups = groups;
        this.skipIndex = skipIndex;
        this.pageSize = pageSize;
        this.reservedIndex = reservedIndex;
    }

    @Override
    public final void run() {
        List<SectionLayout> newViews = new ArrayList<SectionLayout>(groups.size());
        FragmentActivity activity = sectionFragment.getActivity();
        // getActivity returns null once the fragment is detached, and then nothing is built or
        // posted.
        if (activity != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (i != skipIndex) {
                    final Group group = (Group) groups.get(i);
                    // Ad groups with a null adImage get no view. newViews can therefore be shorter
                    // than groups, with indexes that differ from group indexes.
                    if (group instanceof Group.AdGroup) {
                        AdData adData = ((Group.AdGroup) group).adData;
                        if (adData.adImage != null) {
                            SectionLayout sectionLayout = new SectionCoverView(activity, group, adData.adUnit, sectionFragment.pageConfig);
                            AdImageItemTablet itemTablet = (AdImageItemTablet) View.inflate(activity, R.layout.ad_image_item_tablet, null);
                            // Tap regions map to the full page size, pageSize.x by pageSize.y.
                            itemTablet.mapTapRegions(adData, pageSize.x, pageSize.y);
                            sectionLayout.addItemView(itemTablet);
                            sectionLayout.hasCoverItem = true;
                            newViews.add(sectionLayout);
                        }
                    } else {
                        newViews.add(sectionFragment.createPageView(activity, group));
                    }
                }
            }
            // Views are built here and then handed to the UI queue to be added to the page list.
            FlipboardManager.instance.postOnMainThread(new ApplyItemsRunnable(this , newViews));
        }
    }
}
