/*
 * Sizing data shared by single tiles and their pair and triple subclasses. copyFrom takes both the
 * size and the transient owner, which Java serialization skips.
 */
package flipboard.model;

/**
 * How the content guide shows a section (UsageTarget.tile): size 1 is a tile the width of the
 * list, size 2 half of it (two side by side, see TocTilePair), size 3 a third (TocTileTriple).
 */
public class TocTile extends BaseModel {
    /**
     * Defaults to 1, the full-width tile, when nothing sets it.
     */
    public int size = 1;
    /**
     * The section the tile shows; set where a tile is shown in another's row.
     */
    public transient UsageTarget owner;

    /**
     * Takes the other tile's values.
     */
    public final void copyFrom(TocTile other) {
        size = other.size;
        owner = other.owner;
    }
}
