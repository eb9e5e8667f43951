/*
 * NEXT goes toward higher page indexes and PREVIOUS toward lower ones, wrapping around in a
 * looping list.
 */
package flipboard.gui.flip;

/**
 * Which way a page list flips.
 */
public enum PageDirection {
    NEXT, PREVIOUS
}
