/*
 * Adds a second tile to the first tile's inherited values; second may be null.
 */
package flipboard.model;

/**
 * Two half-width tiles side by side: this one's values are the first's, second is the other, or
 * null when the first has no partner.
 */
public class TocTilePair extends TocTile {
    public TocTile second;
}
