/*
 * Extends the pair with a third tile, which is null when there are fewer than three.
 */
package flipboard.model;

/**
 * Up to three third-width tiles side by side: this one's values are the first's, then second and
 * third (null where there are fewer).
 */
public final class TocTileTriple extends TocTilePair {
    public TocTile third;
}
