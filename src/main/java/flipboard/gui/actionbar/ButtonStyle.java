/*
 * Three styles for the action bar's back button; FLActionBar chooses the look.
 */
package flipboard.gui.actionbar;

/**
 * Look of the action bar's back button: for a light bar, for a dark bar, or drawn over content.
 */
public enum ButtonStyle {
    REGULAR,
    INVERTED,
    OVERLAY
}
