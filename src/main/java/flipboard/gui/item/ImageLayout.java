package flipboard.gui.item;

/**
 * Where InterstitialView puts its picture.
 */
enum ImageLayout {
    /**
     * The picture fills the whole view, behind the text.
     */
    FULL_BLEED,
    /**
     * The picture fills the space between the text at the top and the text at the bottom.
     */
    IMAGE_MIDDLE,
    /**
     * The picture fills the space below the text at the top, behind the text at the bottom.
     */
    IMAGE_BOTTOM
}
