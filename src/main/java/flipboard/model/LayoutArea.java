/*
 * Binds a template area from JSON and reads its frame for the current orientation: each getter
 * picks the portrait or landscape array through frame and returns one of its four slots.
 */
package flipboard.model;

/**
 * One area of a page template: where an item goes, as fractions (0 to 1) of the page's content
 * width and height, in portrait and in landscape. An area may instead hold the page's pagebox, or
 * a list of several items.
 */
public final class LayoutArea extends BaseModel {
    /**
     * x, y, width, height in portrait, then in landscape.
     */
    public float[] portrait;
    public float[] landscape;
    public boolean fullBleed;
    public boolean fullBleedPortrait;
    public boolean fullBleedLandscape;
    public boolean borderless;
    /**
     * The area's width in the page's widest arrangement.
     */
    public float baseWidth;
    /**
     * The area shows the pagebox offered to the page.
     */
    public boolean pagebox;
    /**
     * When above 0, the area shows this many items as one list.
     */
    public int list;

    public float getX(boolean portrait) {
        // Example: portrait {0, 0.5, 1, 0.5} puts the item at the left edge, halfway down, full
        // width and half the height.
        return frame(portrait)[0];
    }

    public float getY(boolean portrait) {
        return frame(portrait)[1];
    }

    public float getWidth(boolean portrait) {
        return frame(portrait)[2];
    }

    public float getHeight(boolean portrait) {
        return frame(portrait)[3];
    }

    private float[] frame(boolean portrait) {
        // The getters read slots 0 to 3, so each array needs four values.
        return portrait ? this.portrait : this.landscape;
    }
}
