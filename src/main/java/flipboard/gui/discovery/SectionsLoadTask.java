package flipboard.gui.discovery;

import flipboard.model.SearchResultFooter;
import flipboard.model.SearchResultHeader;
import flipboard.model.SearchResultItem;
import flipboard.model.UsageSectionPage;
import flipboard.model.UsageTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the loaded sections into a list of items and hands it to the fragment's search view.
 */
final class SectionsLoadTask implements Runnable {
    final ContentGuideListener listener;
    /**
     * Raw list of UsageSectionPage, cast back in run.
     */
    final ArrayList sections;
    
    SectionsLoadTask(ContentGuideListener listener, ArrayList sections) {
        this.listener = listener;
        this.sections = sections;
    }

    @Override
    public final void run() {
        List<SearchResultItem> uiTargets = new ArrayList();

        // A header followed by the tiles of each section
        for (UsageSectionPage section : (ArrayList<UsageSectionPage>) sections) {
            uiTargets.add(new SearchResultHeader(section.title, null));

            for (UsageTarget sectionChildren : section.targets) {
                // Positions are cleared on every item before pairing.
                sectionChildren.position = null;
            }
            // pairTiles edits section.targets in place, so merged tiles are removed from the section
            // itself too.
            uiTargets.addAll(RightDrawerDiscoveryFragment.pairTiles(section.targets));
        }

        // The footer is always added, so even with no sections the list holds one item.
        uiTargets.add(new SearchResultFooter());

        listener.fragment.searchView.setItems(uiTargets);
    }
}
