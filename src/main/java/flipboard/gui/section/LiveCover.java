package flipboard.gui.section;

/**
 * A cover whose content is renewed while it is on screen.
 */
public abstract class LiveCover {
    /**
     * The live cover on screen, or null. Read from the timer thread.
     */
    public static volatile LiveCover current;

    /**
     * Renews the cover's content. Called on the main thread.
     */
    public abstract void refresh();
}
