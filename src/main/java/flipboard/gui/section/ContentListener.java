/*
 * Callback interface with one method that takes no arguments, called after the shown content has
 * changed.
 */
package flipboard.gui.section;

/**
 * Told when the content it shows changed.
 */
interface ContentListener {
    void onContentChanged();
}
