/*
 * Builds the discovery drawer. onCreateView inflates the layout, stops touches from passing
 * through it, and subscribes a ContentGuideListener to the contentGuide.json remote file. When
 * that file loads, the listener's SectionsLoadTask runs pairTiles on each section's targets and
 * fills searchView. onDestroyView removes the subscription, so each listener lives only as long as
 * the view that created it. pairTiles is static and works on the list it is given plus the shared
 * manager's URL resolver.
 */
package flipboard.gui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.model.SearchResultItem;
import flipboard.model.TocTilePair;
import flipboard.model.TocTileTriple;
import flipboard.model.UsageTarget;
import flipboard.gui.FLSearchView;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFile;
import flipboard.service.RemoteFileListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Right drawer fragment that shows the sections of the content guide in an FLSearchView.
 */
public class RightDrawerDiscoveryFragment extends BaseFragment {
    /**
     * Set in onCreateView and read by SectionsLoadTask on the main thread; it is null until a view
     * has been created.
     */
    FLSearchView searchView;
    
    private RemoteFileListener contentGuideListener;
    private RemoteFile contentGuideSubscription;

    private List<SearchResultItem> sections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.right_drawer_discovery, null);
        view.setOnTouchListener(new ConsumeTouchListener(this));
        searchView = (FLSearchView) view.findViewById(R.id.search_view);
        sections = new ArrayList();
        contentGuideListener = new ContentGuideListener(this);
        // The subscription is kept so onDestroyView can remove the listener, which holds a
        // reference to this fragment.
        contentGuideSubscription = FlipboardManager.instance.addFileListener("contentGuide.json", contentGuideListener);
        return view;
    }

    // Adjacent TOC tiles of size 2 are combined into pairs, and adjacent TOC tiles of size 3
    // into groups of up to three. Tiles merged into another tile are removed from the list.
    static List<UsageTarget> pairTiles(List<UsageTarget> tiles) {
        // Merged tiles are collected here and removed after the loop, because removing them while
        // indexing would shift the positions still to be visited.
        List<SearchResultItem> removeTiles = new ArrayList();
        for (int i = 0; i < tiles.size(); i++) {
            SearchResultItem currentChild = tiles.get(i);
            // Null at the end of the list; it is read before the type checks so both size branches
            // can test the neighbour.
            SearchResultItem tileRight = (i + 1 < tiles.size()) ? tiles.get(i + 1) : null;

            // item type 4 is a TOC tile
            if (currentChild != null && currentChild.getType() == SearchResultItem.TYPE_SECTION) {
                UsageTarget tileLeft = (UsageTarget) currentChild;
                if (tileLeft.tile != null) {
                    // Example: sizes [2,2,2] turn the first two into one TocTilePair and skip i to
                    // 2. The third becomes a TocTilePair with no second, so two items remain.
                    if (tileLeft.tile.size == 2) {
                        TocTilePair combinedTile = new TocTilePair();
                        combinedTile.copyFrom(tileLeft.tile);

                        if (tileRight != null && tileRight.getType() == SearchResultItem.TYPE_SECTION) {
                            UsageTarget tileRightTOC = (UsageTarget) tileRight;
                            if (tileRightTOC.tile != null && tileRightTOC.tile.size == 2) {
                                combinedTile.second = tileRightTOC.tile;
                                // owner links the merged tile back to the item it came from, since
                                // that item is removed from the list.
                                combinedTile.second.owner = tileRightTOC;
                                removeTiles.add(tileRight);
                                // Skips the merged item so it is not visited again as a left tile;
                                // its target is then not resolved by the type 3 step below either.
                                i++;
                            }
                        }
                        tileLeft.tile = combinedTile;

                    }
                    else if (tileLeft.tile.size == 3) {
                        // Example: sizes [3,3,3,3] give one triple holding the first three tiles
                        // and one triple holding only the fourth.
                        TocTileTriple combinedTile = new TocTileTriple();
                        combinedTile.copyFrom(tileLeft.tile);

                        if (tileRight != null && tileRight.getType() == SearchResultItem.TYPE_SECTION) {
                            UsageTarget tileRightTOC = (UsageTarget) tileRight;
                            if (tileRightTOC.tile != null && tileRightTOC.tile.size == 3) {
                                combinedTile.second = tileRightTOC.tile;
                                combinedTile.second.owner = tileRightTOC;
                                removeTiles.add(tileRight);
                                i++;
                            }
                        }

                        // Re-read after the possible i++ so the third slot comes from the item
                        // after the second one. If the second slot stayed empty, the same item is
                        // tested again and fails again, so the third slot is filled only after the
                        // second.
                        tileRight = (i + 1 < tiles.size()) ? tiles.get(i + 1) : null;
                        if (tileRight != null && tileRight.getType() == SearchResultItem.TYPE_SECTION) {
                            UsageTarget tileRightTOC = (UsageTarget) tileRight;
                            if (tileRightTOC.tile != null && tileRightTOC.tile.size == 3) {
                                combinedTile.third = tileRightTOC.tile;
                                combinedTile.third.owner = tileRightTOC;
                                removeTiles.add(tileRight);
                                i++;
                            }
                        }
                        tileLeft.tile = combinedTile;

                    }

                }
            }
            // Type 3 items get their target resolved against the server's address.
            if (currentChild.getType() == 3 && currentChild.getTarget() != null) {
                currentChild.setTarget(FlipboardManager.instance.resolveUrl(currentChild.getTarget()));
            }
        }

        // The list is changed in place, and the same list object is returned.
        tiles.removeAll(removeTiles);
        return tiles;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops the remote file from calling into a destroyed view; each new view
        // subscribes again.
        contentGuideSubscription.removeListener(contentGuideListener);
        // Cleared so the fragment keeps no reference to the remote file after its view is gone.
        contentGuideSubscription = null;
        contentGuideListener = null;
        super.onDestroyView();
    }
}
