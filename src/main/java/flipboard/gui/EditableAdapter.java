/*
 * Single-callback interface an adapter implements to learn the list's edit mode.
 */
package flipboard.gui;

/**
 * The adapter of an EditableListView, told when the list enters or leaves its edit mode, to show
 * its rows' editing controls or hide them.
 */
public interface EditableAdapter {
    /**
     * Called by EditableListView.setEditMode every time it is called, even when the value doesn't
     * change.
     */
    void setEditMode(boolean editMode);
}
