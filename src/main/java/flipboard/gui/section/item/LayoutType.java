package flipboard.gui.section.item;

/**
 * Where a post's image goes in its area.
 */
public enum LayoutType {
    /**
     * The image across the top, the text below it.
     */
    IMAGE_TOP,
    /**
     * The title across the top, then the excerpt beside the image on the right.
     */
    IMAGE_RIGHT,
    /**
     * The image on the right from top to bottom, all the text to its left.
     */
    IMAGE_RIGHT_FULL_HEIGHT,
    /**
     * The image fills the area, the title and attribution lie on it at the bottom.
     */
    FULL_BLEED,
    /**
     * Text only.
     */
    NO_IMAGE
}
