/*
 * Names the two kinds of first run page as plain enum constants.
 */
package flipboard.gui.firstrun;

/**
 * The kinds of first run page, as reported in usage events.
 */
public enum FirstRunPage {
    cover, category_selector
}
