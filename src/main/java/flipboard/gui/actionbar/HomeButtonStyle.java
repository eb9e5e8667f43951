/*
 * Lists the looks the home button can take, one constant for each.
 */
package flipboard.gui.actionbar;

/**
 * Look of the action bar's home button, which opens the overflow menu.
 */
public enum HomeButtonStyle {
    NORMAL,
    INVERTED,
    GREY,
    SMALL_GRAY
}
