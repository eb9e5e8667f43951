package flipboard.gui.flip;

/**
 * What a page list tells its flip listeners, with the flip's PageDirection.
 */
public enum FlipState {
    /**
     * A flip is on its way to another page; the list's current index is already that page.
     */
    FLIP_WILL_COMPLETE,
    /**
     * A flip has ended on its page. The running flips still count it.
     */
    FLIP_FINISHED,
    /**
     * The last running flip has finished: the pages are at rest.
     */
    FLIPS_IDLE,
    /**
     * A flip forward found no page after the last one, so more pages are wanted.
     */
    FLIP_NEXT_TO_LOAD_MORE
}
